/*
 * Holds a key, a list of log records and a batch type as a plain container with no checks.
 */
package org.zenlatec.analytics.biz.core.domain;

import java.util.List;

public class LogBatch {
  private String key;
  private List<LogData> logs;
  /**
   * Stays 0 until setBatchType is called.
   */
  private int batchType = 0;

  public String getKey() {
    return key;
  }

  public void setBatchType(int batchType) {
    this.batchType = batchType;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setLogs(List<LogData> logs) {
    this.logs = logs;
  }

  public List<LogData> getLogs() {
    return logs;
  }

  public int getBatchType() {
    return batchType;
  }
}
