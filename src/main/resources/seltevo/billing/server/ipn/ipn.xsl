<?xml version="1.0" encoding="UTF-8"?>
<!-- The module's web pages: the menu, the traffic statistics (ShowStat) and the gate control (GateControl). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>

<xsl:template match="/data">
<html>
<head><title>IPN</title></head>
<body>
<p>
<xsl:for-each select="menu/item">
<a href="?action={@action}&amp;module={@module}"><xsl:value-of select="@title"/></a><xsl:text> </xsl:text>
</xsl:for-each>
</p>
<xsl:if test="@status='error'"><p class="error"><xsl:value-of select="@text"/></p></xsl:if>
<xsl:apply-templates select="date"/>
<xsl:if test="@action='GateControl' and @status='ok'">
<form method="get">
<input type="hidden" name="action" value="GateControl"/>
<button type="submit" name="status" value="0">Открыть</button>
<xsl:text> </xsl:text>
<button type="submit" name="status" value="1">Закрыть</button>
</form>
</xsl:if>
</body>
</html>
</xsl:template>

<xsl:template match="date">
<form method="get">
<input type="hidden" name="action" value="ShowStat"/>
<p>
День: <input type="number" name="day" min="0" max="31" value="{@day}"/>
Месяц: <input type="number" name="month" min="0" max="12" value="{@month}"/>
Год: <select name="year">
<xsl:for-each select="year">
<option value="{@value}"><xsl:if test="@value=../@year"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="@value"/></option>
</xsl:for-each>
</select>
</p>
<p>Услуги:
<xsl:for-each select="../services/service">
<label><input type="checkbox" name="services" value="{@value}"><xsl:if test="@selected='1'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input><xsl:value-of select="@title"/></label>
</xsl:for-each>
</p>
<p>Адреса:
<xsl:for-each select="../addreses/address">
<label><input type="checkbox" name="addreses" value="{@value}"><xsl:if test="@selected='1'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input><xsl:value-of select="@title"/></label>
</xsl:for-each>
</p>
<input type="submit" value="Показать"/>
</form>
<table border="1">
<tr><th>Период</th><th>Байт</th></tr>
<xsl:for-each select="../labels/label">
<xsl:variable name="id" select="@id"/>
<tr><td><xsl:value-of select="@text"/></td><td class="value"><xsl:value-of select="../../stat/item[@id=$id]/@value"/></td></tr>
</xsl:for-each>
<tr><th>Максимум</th><th class="max"><xsl:value-of select="../stat/@max"/></th></tr>
<tr><th>Всего</th><th class="all"><xsl:value-of select="../stat/@all"/></th></tr>
</table>
</xsl:template>

</xsl:stylesheet>
