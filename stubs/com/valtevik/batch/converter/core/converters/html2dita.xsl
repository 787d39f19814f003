<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the converter engine, which can't be had: XHTML to a DITA topic. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:map="http://www.w3.org/2005/xpath-functions/map"
    xpath-default-namespace="http://www.w3.org/1999/xhtml" exclude-result-prefixes="#all">
  <!-- The input file's name without its extension. -->
  <xsl:param name="name" select="'topic'"/>
  <xsl:variable name="dita" select="map{'p': 'p', 'ul': 'ul', 'ol': 'ol', 'li': 'li',
      'pre': 'codeblock', 'code': 'codeph', 'b': 'b', 'strong': 'b', 'i': 'i', 'em': 'i',
      'blockquote': 'lq', 'table': 'simpletable', 'tr': 'strow', 'td': 'stentry', 'th': 'stentry'}"/>

  <xsl:template match="/">
    <xsl:variable name="heading" select="(//title[normalize-space()], (//h1)[1])[1]"/>
    <topic id="{replace(replace($name, '[^\w.-]', '_'), '^([^A-Za-z_])', '_$1')}">
      <title><xsl:value-of select="if ($heading) then normalize-space($heading) else $name"/></title>
      <body>
        <!-- Each heading opens a section that runs to the next one. -->
        <xsl:for-each-group select="//body/node() except $heading"
            group-starting-with="*[matches(local-name(), '^h[1-6]$')]">
          <xsl:choose>
            <xsl:when test="matches(local-name(current-group()[1]), '^h[1-6]$')">
              <section>
                <title><xsl:apply-templates select="current-group()[1]/node()"/></title>
                <xsl:apply-templates select="current-group()[position() > 1]"/>
              </section>
            </xsl:when>
            <xsl:otherwise>
              <xsl:apply-templates select="current-group()"/>
            </xsl:otherwise>
          </xsl:choose>
        </xsl:for-each-group>
      </body>
    </topic>
  </xsl:template>

  <xsl:template match="*[map:contains($dita, local-name())]">
    <xsl:element name="{$dita(local-name())}">
      <xsl:apply-templates/>
    </xsl:element>
  </xsl:template>

  <xsl:template match="pre/code" priority="1">
    <xsl:apply-templates/>
  </xsl:template>

  <xsl:template match="a[@href]">
    <xref href="{@href}"><xsl:apply-templates/></xref>
  </xsl:template>

  <xsl:template match="img">
    <image href="{@src}"/>
  </xsl:template>
</xsl:stylesheet>
