/*
 * Plain data holder for one feedback record: seven answer strings, an upload flag, an email, an
 * app version and a timestamp, each with a getter and setter. FeedbackDBHelper writes these fields
 * to the Feedback table and reads rows back into this class in column order: question1 to
 * question7, isUploaded, emailId, appversion, timestamp.
 */
package com.belritix.smartmansions.database.feedback;

/**
 * Entity of Feedback
 */
public class Feedback {
    /**
     * Row key taken from the table's autoincrement id column. insertFeedback does not write it, so
     * it only holds a real value on objects read back from the table, and updateFeedback and
     * deleteFeedback match rows by it.
     */
    int id;
    String Qestion1;
    String Qestion2;
    String Qestion3;
    String Qestion4;
    String Qestion5;
    String Qestion6;
    String Question7;
    /**
     * Kept as text, not a boolean. getAllFeedbacks returns only rows where the stored value is
     * 'NO', and updateFeedback overwrites it with 'YES'.
     */
    String isUpload;
    String emailId;
    String appVersion;
    /**
     * Stored as plain text; no format is checked here or in the table.
     */
    String timestamp;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQestion1() {
        return Qestion1;
    }

    public void setQestion1(String qestion1) {
        Qestion1 = qestion1;
    }

    public String getQestion2() {
        return Qestion2;
    }

    public void setQestion2(String qestion2) {
        Qestion2 = qestion2;
    }

    public String getQestion3() {
        return Qestion3;
    }

    public void setQestion3(String qestion3) {
        Qestion3 = qestion3;
    }

    public String getQestion4() {
        return Qestion4;
    }

    public void setQestion4(String qestion4) {
        Qestion4 = qestion4;
    }

    public String getQestion5() {
        return Qestion5;
    }

    public void setQestion5(String qestion5) {
        Qestion5 = qestion5;
    }

    public String getQestion6() {
        return Qestion6;
    }

    public void setQestion6(String qestion6) {
        Qestion6 = qestion6;
    }

    public String getQuestion7() {
        return Question7;
    }

    public void setQuestion7(String question7) {
        Question7 = question7;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(String isUpload) {
        this.isUpload = isUpload;
    }
}
