/*
 * Drives the pattern rule actions through TestHost.request with name and value pairs. Each test
 * starts from a reset database holding one rule titled web. That rule's pattern has two lines with
 * a blank line between them, and the replies show them as exactly two row elements, so the blank
 * line never becomes a row. Replies are read by tag name and attribute, and status gives ok or
 * error.
 */
package seltevo.billing.server.ipn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static seltevo.billing.TestHost.*;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import seltevo.billing.Host;

class PatternRuleActionsTest
{
	String id;

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		request("UpdatePatternRule", "pid", "new", "title", "web", "pattern", "allow {A} 80\n\nallow {A} 443");
		// With pid new the server assigned the id, so it is read back as the f0 column of the only
		// row in the list.
		id = column(request("PatternRuleList"), "row", "f0").get(0);
	}

	@Test
	void patternRuleListAndPatternRuleShowTheSavedPattern()
	{
		assertEquals(List.of("web"), column(request("PatternRuleList"), "row", "f1"));
		Document doc = request("PatternRule", "pid", id);
		assertEquals("web", first(doc, "pattern").getAttribute("title"));
		assertEquals(2, doc.getElementsByTagName("row").getLength());
		assertEquals("allow {A} 443", doc.getElementsByTagName("row").item(1).getTextContent());
	}

	@Test
	void updatePatternRuleEditsTitleAndPattern()
	{
		request("UpdatePatternRule", "pid", id, "title", "mail", "pattern", "allow {A} 25");
		Document doc = request("PatternRule", "pid", id);
		assertEquals("mail", first(doc, "pattern").getAttribute("title"));
		assertEquals("allow {A} 25", first(doc, "row").getTextContent());
	}

	@Test
	void deletePatternRuleRemovesIt()
	{
		request("DeletePatternRule", "pid", id);
		assertEquals(0, column(request("PatternRuleList"), "row", "f0").size());
	}

	@Test
	void addPatternRuleFillsEveryPlaceholderWithTheAddress()
	{
		Document doc = request("AddPatternRule", "pid", id, "addr", "10.0.0.7");
		assertEquals("ok", status(doc));
		assertEquals("allow 10.0.0.7 80", doc.getElementsByTagName("row").item(0).getTextContent());
		assertEquals("allow 10.0.0.7 443", doc.getElementsByTagName("row").item(1).getTextContent());
		assertEquals("error", status(request("AddPatternRule", "pid", id)));
		// an address that holds the placeholder is put in once
		Document self = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Host.run(ActionAddPatternRule.class.getName(),
			Map.of("mid", String.valueOf(MID), "pid", id, "addr", "{A}"), null));
		// With addr {A} the line stays allow {A} 80. The call goes through Host.run with a
		// hand-built map, mid included, so that it can sit inside the preemptive timeout. A
		// replacement that never finishes then fails the test instead of hanging it.
		assertEquals("allow {A} 80", self.getElementsByTagName("row").item(0).getTextContent());
	}
}
