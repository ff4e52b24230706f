package com.talvelor.screen.dailycommonspain;

/**
 * One DICTIONARY row as stored: the text columns stay encrypted and are decrypted where they are
 * shown.
 */
public class WordItem {
  /**
   * Every field starts as "", so a getter returns null only after a null was set.
   */
  private String id = "";
  private String target = "";
  private String word = "";
  private String extalk = "";
  private String without = "";
  private String like = "";
  private String explain = "";
  private String more = "";

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /** The phrase that is shown and spoken. */
  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  /** The category. */
  public void setWord(String word) {
    this.word = word;
  }

  /** The example dialogue. */
  public String getExtalk() {
    return extalk;
  }

  public void setExtalk(String extalk) {
    this.extalk = extalk;
  }

  /**
   * Rows whose WITHOUT is anything but "false" (any case) are left out of the pages.
   */
  public void setWithout(String without) {
    this.without = without;
  }

  public void setLike(String like) {
    this.like = like;
  }

  /** The meaning. */
  public String getExplain() {
    return explain;
  }

  public void setExplain(String explain) {
    this.explain = explain;
  }

  public String getMore() {
    return more;
  }

  public void setMore(String more) {
    this.more = more;
  }
}
