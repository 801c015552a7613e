/*
 * Extends the common content-type helper with a classifier that maps a file name to a broad
 * document type by its extension alone.
 */
package com.eldanex.vaadin;

public class ContentTypes extends com.eldanex.common.util.ContentTypes {

  public static enum DOCUMENT_TYPE {
    WORD, EXCEL, POWERPOINT, PUBLISHER, PDF, ONENOTE, TXT, ACCESS, UNKNOWN
  }

  /**
   * @param doc	doc to test
   * @return document type
   */
  public static DOCUMENT_TYPE getDocumentType(String doc) {
    // Lowercasing makes the match case-insensitive, so "Report.DOCX" is WORD; a null name throws
    // NullPointerException here.
    doc = doc.toLowerCase();
    if (doc.endsWith(".docx") || doc.endsWith(".doc") || doc.endsWith(".odt")
      || doc.endsWith(".dotx") || doc.endsWith(".dotm") || doc.endsWith(".docb")) {
      return DOCUMENT_TYPE.WORD;
    }

    if (doc.endsWith(".pdf")) {
      return DOCUMENT_TYPE.PDF;
    }

    if (doc.endsWith(".txt")) {
      return DOCUMENT_TYPE.TXT;
    }

    // Comma-separated files count as spreadsheets, so "data.csv" returns EXCEL.
    if (doc.endsWith(".csv") || doc.endsWith(".xlsx") || doc.endsWith(".xls")) {
      return DOCUMENT_TYPE.EXCEL;
    }

    if (doc.endsWith(".ppt") || doc.endsWith(".pptx") || doc.endsWith(".pot") || doc.endsWith(".pptm")) {
      return DOCUMENT_TYPE.POWERPOINT;
    }

    if (doc.endsWith(".one")) {
      return DOCUMENT_TYPE.ONENOTE;
    }

    if (doc.endsWith(".pub")) {
      return DOCUMENT_TYPE.PUBLISHER;
    }

    if (doc.endsWith(".accdb") || doc.endsWith(".accde") || doc.endsWith(".accdt")
      || doc.endsWith(".accdr")) {
      return DOCUMENT_TYPE.ACCESS;
    }
    // Only the final suffix matters: "notes.pdf.txt" is TXT, and a name with no listed extension,
    // such as "photo.png", is UNKNOWN.
    return DOCUMENT_TYPE.UNKNOWN;
  }

}
