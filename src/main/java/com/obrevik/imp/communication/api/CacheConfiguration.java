/*
 * Keeps cache settings: an expiration time and a cache size passed in, plus per-tag expiry values
 * read from an XML document that the constructor parses from a stream. It also keeps a set of
 * function names marked for a one-time forced refresh, which setForceRefresh fills and
 * isForceRefreshNeed consumes.
 */
package com.obrevik.imp.communication.api;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CacheConfiguration {
  private int                 expirationTime;
  private int                 cacheSize;
  private Element             config;

  private Set<String>         forceRefreshSet = new HashSet<>();

  public CacheConfiguration(int expirationTime, int cacheSize, InputStream config) throws Exception {
    this.expirationTime = expirationTime;
    this.cacheSize = cacheSize;
    this.config = buildElement(config);
  }

  /**
   * Reads the text of the first element with this tag below the root and multiplies it by 60, so
   * <x>5</x> gives 300. A missing tag ends in a NullPointerException, and non-numeric text ends in
   * a NumberFormatException.
   */
  public int getExpiryForElement(String tagName) {
    return Integer.parseInt(this.config.getElementsByTagName(tagName).item(0).getTextContent()) * 60;
  }

  public int getExpirationTime() {
    return expirationTime;
  }

  public int getCacheSize() {
    return cacheSize;
  }

  public Element buildElement(InputStream input) throws Exception {
    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    // Do not resolve external entities; parsers lacking these features are used as they are
    try {
      dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException e) {
      // feature not supported by this parser
    }
    dbFactory.setExpandEntityReferences(false);
    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    Document doc = dBuilder.parse(input);
    doc.getDocumentElement().normalize();
    return doc.getDocumentElement();
  }

  public void setForceRefresh(String functionName) {
    forceRefreshSet.add(functionName);
  }

  /**
   * Returns true once per mark, because the first check removes the name; later calls answer false
   * until setForceRefresh runs again, and repeated marks collapse into one.
   */
  public boolean isForceRefreshNeed(String functionName) {
    boolean result = false;
    if (forceRefreshSet.contains(functionName)) {
      forceRefreshSet.remove(functionName);
      result = true;
    }
    return result;
  }
}
