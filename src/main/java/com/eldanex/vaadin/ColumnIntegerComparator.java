/*
 * Orders table rows, held as column-name maps, by the integer value of one column. A missing,
 * null, non-numeric or out-of-int-range value counts as 0, so "7" against "abc" compares 7 with 0
 * and sorts after it.
 */
package com.eldanex.vaadin;

import com.vaadin.server.SerializableComparator;

import java.util.Map;

public class ColumnIntegerComparator implements SerializableComparator<Map<String, Object>> {

  private String columnName = null;

  public ColumnIntegerComparator(String columnName) {
    this.columnName = columnName;
  }

  @Override
  public int compare(Map<String, Object> row1, Map<String, Object> row2) {
    int val1 = 0;
    int val2 = 0;
    try {
      val1 = Integer.parseInt(row1.get(columnName).toString());
    } catch (Exception e) {

    }
    try {
      val2 = Integer.parseInt(row2.get(columnName).toString());
    } catch (Exception e) {

    }
  
    return Integer.compare(val1, val2);
  }
}
