/*
 * An editor panel for one rule pattern: a title field, a multi-line rules area, and a control
 * panel that sends reset, ok, cancel and help commands. The caller must set module, mid and id
 * (for example through init and setID) before setData, because setData requests PatternRule with
 * the id as "pid" and then fills the fields through setDocument. ok validates the title, sends
 * UpdatePatternRule with the trimmed title and rules, and hides the panel only on success. cancel
 * hides it without sending anything, and reset reloads from the server. Hiding the panel is what
 * list panels that listen for it use as the signal to reload.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RulePatternEditor extends BGPanel {
    BGControlPanel_02 bGControlPanel_02 = new BGControlPanel_02();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTextField patternName = new JTextField();
    JTextArea patternRule = new JTextArea();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;

    public RulePatternEditor() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        // The three titled borders frame the whole editor, the title field and the rules area.
        titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Редактор ");
        titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Наименование шаблона ");
        titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Правила ");
        this.setBorder(titledBorder1);
        this.setLayout(gridBagLayout1);
        jPanel1.setLayout(gridBagLayout2);
        jPanel2.setLayout(gridBagLayout3);
        patternRule.setText("");
        jPanel1.setBorder(titledBorder2);
        patternName.setText("");
        jPanel2.setBorder(titledBorder3);
        bGControlPanel_02.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bGControlPanel_02_actionPerformed(e);
            }
        });
        // The minimum height of 170 keeps the rules area usable when the layout is short of space.
        jScrollPane1.setMinimumSize(new Dimension(22, 170));
        this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(patternName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // Only the rules row takes extra height (weighty 1.0), while the title row and the control
        // panel keep their preferred heights.
        this.add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel2.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        jScrollPane1.getViewport().add(patternRule, null);
        this.add(bGControlPanel_02, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }

    public void setData() {
        Request request = new Request();
        request.setModule(module);
        request.setModuleID(mid);
        request.setAction("PatternRule");
        // With a null id no pid is sent, and the request carries only module, mid and action.
        if (id != null) {
            request.setAttribute("pid", id);
        }

        Document doc = getDocument(request);
        // A failure status is shown, and the fields keep their values.
        if (Utils.checkStatus(this, doc)) {
            setDocument(doc);
        }
    }

    public void setDocument(Document doc) {

        Node pattern = Utils.getNode(doc, "pattern");
        // The title defaults to an empty string when the node has no title attribute.
        patternName.setText(Utils.getAttributeValue(pattern, "title", ""));

        StringBuffer rule = new StringBuffer();
        // A missing or childless pattern node leaves the rules area empty.
        if (pattern != null && pattern.hasChildNodes()) {
            Node row;
            NodeList list = pattern.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                row = list.item(i);
                // Children with no child of their own, such as whitespace text between elements or
                // empty elements, are skipped; from the rest only the first child's value is used,
                // so two rows holding a and b give "a\nb\n".
                if (row.hasChildNodes()) {
                    // Each line, the last included, ends with "\n"; the trim on save removes the
                    // trailing one.
                    rule.append(row.getFirstChild().getNodeValue()).append("\n");
                }
            }
        }

        patternRule.setText(rule.toString());
    }

    void bGControlPanel_02_actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if ("reset".equals(actionCommand)) {
            setData();
        } else if ("ok".equals(actionCommand)) {
            // A blank title is rejected with a message before any request is sent; surrounding
            // spaces are removed from what is saved.
            String title = patternName.getText().trim();
            if (title.length() == 0) {
                JOptionPane.showMessageDialog(this, "Не dвведено наименование шаблона", "Сообщение", JOptionPane.ERROR_MESSAGE);
                return;
            }

            Request request = new Request();
            request.setModule(module);
            request.setAction("UpdatePatternRule");
            // The pid is "new" when the editor was opened for a new pattern and an existing id
            // otherwise.
            request.setAttribute("pid", id);
            request.setModuleID(mid);
            request.setAttribute("title", title);
            // Trimming drops the final newline that setDocument adds, along with any leading or
            // trailing blank lines.
            request.setAttribute("pattern", patternRule.getText().trim());

            if (Utils.checkStatus(this, getDocument(request))) {
                // On failure the panel stays open with the user's input intact.
                setVisible(false);
            }
        } else if ("cancel".equals(actionCommand)) {
            setVisible(false);
        } else if ("help".equals(actionCommand)) {
            // Help is looked up by this class's fully qualified name.
            openHelp(RulePatternEditor.class.getName());
        }
    }
}
