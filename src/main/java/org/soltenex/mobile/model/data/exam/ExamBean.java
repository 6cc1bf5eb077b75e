/*
 * Models one exam record received as JSON, with Gson @SerializedName tying most fields to their
 * keys; cover, score, highlight and status carry no annotation and map by Gson's field naming.
 * Beyond storage it derives display values: getStartTime formats examActualEndTime, and
 * getExamHighlightTitle colors every occurrence of a search keyword in examinationName. Two switch
 * methods read showExamResultFlag to decide whether the pass status and the score may be shown.
 * offline always returns false for exams.
 */
package org.soltenex.mobile.model.data.exam;

import android.text.Html;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.model.data.course.ExamConstant;
import com.ralmeren.utils.base.DateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExamBean {

    /**
     * examinationCode : 1707260080
     * isPass : N
     * examSettingEndTime : 2018/07/27
     * examActualEndTime : 2018/07/26
     * passScore : 70
     * creationDate : 2018/07/20
     * rowIdx : 9
     * examSettingTime : 30
     * lastUpdateDate : 2018/07/27
     * status : Y
     * examinationId : 1009
     * creationUserCN : null
     * isOLTExam : 0
     * cover : 0
     * createdBy : null
     * pageSize : null
     * lastUpdateUserCN : null
     * userId : null
     * detailURL : null
     * totalRepeatTimes : 0
     * allRepeatTimes : 10
     * examResultId : 0
     * paperScore : 0
     * score : 0
     * currentPage : null
     * showExamResultFlag : 0
     * isScoring : 1
     */
    @SerializedName("examinationCode")
    private String examinationCode;
    @SerializedName("isPass")
    private String isPass;
    @SerializedName("examSettingEndTime")
    private String examSettingEndTime;
    @SerializedName("examActualEndTime")
    private String examActualEndTime;
    @SerializedName("examActualStartTime")
    private String examActualStartTime;
    @SerializedName("passScore")
    private int passScore;
    @SerializedName("creationDate")
    private String creationDate;
    @SerializedName("examinationName")
    private String examinationName;
    @SerializedName("rowIdx")
    private int rowIdx;
    @SerializedName("examSettingTime")
    private int examSettingTime;
    @SerializedName("lastUpdateDate")
    private String lastUpdateDate;
    @SerializedName("examinationId")
    private int examinationId;
    /**
     * Typed Object, like createdBy, pageSize, lastUpdateUserCN, userId, detailURL and currentPage.
     * Gson fills such fields with null, a String, a Double, a List or a map depending on the JSON,
     * so callers must check the type before use.
     */
    @SerializedName("creationUserCN")
    private Object creationUserCN;
    @SerializedName("employeeNumber")
    private String employeeNumber;
    @SerializedName("w3Account")
    private String w3Account;
    @SerializedName("isOLTExam")
    private int isOLTExam;
    private int cover;
    @SerializedName("createdBy")
    private Object createdBy;
    @SerializedName("pageSize")
    private Object pageSize;
    @SerializedName("lastUpdateUserCN")
    private Object lastUpdateUserCN;
    @SerializedName("userId")
    private Object userId;
    @SerializedName("detailURL")
    private Object detailURL;
    @SerializedName("totalRepeatTimes")
    private int totalRepeatTimes;
    @SerializedName("allRepeatTimes")
    private int allRepeatTimes;
    @SerializedName("examResultId")
    private int examResultId;
    @SerializedName("paperScore")
    private int paperScore;
    private int score;
    @SerializedName("currentPage")
    private Object currentPage;
    /**
     * Drives publishStatusOfPass and publishScoreOfResult. The value 0, which the field keeps when
     * the key is absent, hides both, as does RESULT_PUBLISH_STATUS_HIDDEN.
     */
    @SerializedName("showExamResultFlag")
    private int showExamResultFlag;
    @SerializedName("isScoring")
    private int isScoring;
    /**
     * Stored only; getExamHighlightTitle builds its markup from keyWord and examinationName and
     * does not read this field.
     */
    private String highlight;
    private String status;

    public int getCover() {
        return cover;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }

    public Object getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Object createdBy) {
        this.createdBy = createdBy;
    }

    public Object getPageSize() {
        return pageSize;
    }

    public void setPageSize(Object pageSize) {
        this.pageSize = pageSize;
    }

    public int getIsOLTExam() {
        return isOLTExam;
    }

    public void setIsOLTExam(int isOLTExam) {
        this.isOLTExam = isOLTExam;
    }

    public Object getLastUpdateUserCN() {
        return lastUpdateUserCN;
    }

    public void setLastUpdateUserCN(Object lastUpdateUserCN) {
        this.lastUpdateUserCN = lastUpdateUserCN;
    }

    public Object getUserId() {
        return userId;
    }

    public void setUserId(Object userId) {
        this.userId = userId;
    }

    public Object getDetailURL() {
        return detailURL;
    }

    public void setDetailURL(Object detailURL) {
        this.detailURL = detailURL;
    }

    public int getTotalRepeatTimes() {
        return totalRepeatTimes;
    }

    public void setTotalRepeatTimes(int totalRepeatTimes) {
        this.totalRepeatTimes = totalRepeatTimes;
    }

    public int getExamResultId() {
        return examResultId;
    }

    public void setExamResultId(int examResultId) {
        this.examResultId = examResultId;
    }

    public int getPaperScore() {
        return paperScore;
    }

    public void setPaperScore(int paperScore) {
        this.paperScore = paperScore;
    }


    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }


    public Object getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Object currentPage) {
        this.currentPage = currentPage;
    }


    public String getExaminationCode() {
        return examinationCode;
    }

    public void setExaminationCode(String examinationCode) {
        this.examinationCode = examinationCode;
    }

    public String getIsPass() {
        return isPass;
    }

    public void setIsPass(String isPass) {
        this.isPass = isPass;
    }

    public String getExamSettingEndTime() {
        return examSettingEndTime;
    }

    public void setExamSettingEndTime(String examSettingEndTime) {
        this.examSettingEndTime = examSettingEndTime;
    }

    public String getExamActualEndTime() {
        return examActualEndTime;
    }

    /**
     * Works on examActualEndTime, not examActualStartTime. A non-empty value containing 'T', the
     * ISO 8601 date/time separator, goes through DateString2formatStringedx. Anything else,
     * including null or empty, goes to DateUtil.getYMD, so the result then depends on how getYMD
     * handles that input.
     */
    public String getStartTime() {
        if (EmptyHelper.isNotEmpty(examActualEndTime) && examActualEndTime.contains("T")) {
            return DateUtil.DateString2formatStringedx(examActualEndTime);
        }
        return DateUtil.getYMD(examActualEndTime);
    }

    public void setExamActualEndTime(String examActualEndTime) {
        this.examActualEndTime = examActualEndTime;
    }

    public int getPassScore() {
        return passScore;
    }

    public void setPassScore(int passScore) {
        this.passScore = passScore;
    }

    public int getAllRepeatTimes() {
        return allRepeatTimes;
    }

    public void setAllRepeatTimes(int allRepeatTimes) {
        this.allRepeatTimes = allRepeatTimes;
    }

    public String getExamActualStartTime() {
        return examActualStartTime;
    }

    public void setExamActualStartTime(String examActualStartTime) {
        this.examActualStartTime = examActualStartTime;
    }

    public Object getCreationUserCN() {
        return creationUserCN;
    }

    public void setCreationUserCN(Object creationUserCN) {
        this.creationUserCN = creationUserCN;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public String getW3Account() {
        return w3Account;
    }

    public void setW3Account(String w3Account) {
        this.w3Account = w3Account;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getExaminationName() {
        return examinationName;
    }

    /**
     * Wraps each case-insensitive occurrence of keyWord in examinationName in a colored font tag
     * and parses the result with Html.fromHtml. With an empty or null keyWord, or if anything
     * throws (a null examinationName makes matcher throw), the plain examinationName is returned.
     * Example: name 'Java Basics' with keyWord 'ja' gives '<font color=...>Ja</font>va Basics',
     * rendered with Ja colored; the matched text keeps its own case.
     */
    public CharSequence getExamHighlightTitle(String keyWord) {
        if (EmptyHelper.isNotEmpty(keyWord)) {
            try {
                // Pattern.quote makes keyWord match literally, so characters such as '.' or '(' in
                // a search term are not read as regex syntax.
                String match = "(?i)" + Pattern.quote(keyWord); //忽略大小写
                StringBuffer sb = new StringBuffer();
                Pattern p = Pattern.compile(match);
                Matcher m = p.matcher(examinationName);
                CharSequence buffer1;
                while (m.find()) {
                    // quoteReplacement stops a '$' or backslash in the matched text from being
                    // read as a group reference by appendReplacement.
                    m.appendReplacement(sb, Matcher.quoteReplacement("<font color='#02BFFC'>" + m.group() + "</font>"));
                }
                // buffer1 refers to the same StringBuffer as sb, so the text that appendTail adds
                // on the next line is still included when it is converted.
                buffer1 = sb;
                // Copies the text after the last match. Without it, everything past the final
                // occurrence would be lost, or the whole name when nothing matched.
                m.appendTail(sb);
                buffer1 = Html.fromHtml(buffer1.toString());
                return buffer1;
            } catch (Exception e) {
                return examinationName;
            }
        } else {
            return examinationName;
        }
    }

    public void setExaminationName(String examinationName) {
        this.examinationName = examinationName;
    }

    public int getRowIdx() {
        return rowIdx;
    }

    public void setRowIdx(int rowIdx) {
        this.rowIdx = rowIdx;
    }

    public int getExamSettingTime() {
        return examSettingTime;
    }

    public void setExamSettingTime(int examSettingTime) {
        this.examSettingTime = examSettingTime;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public int getExaminationId() {
        return examinationId;
    }

    public void setExaminationId(int examinationId) {
        this.examinationId = examinationId;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public int getIsScoring() {
        return isScoring;
    }

    public void setIsScoring(int isScoring) {
        this.isScoring = isScoring;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getShowExamResultFlag() {
        return showExamResultFlag;
    }

    public void setShowExamResultFlag(int showExamResultFlag) {
        this.showExamResultFlag = showExamResultFlag;
    }

    /**
     * Always false, so exams never show as offline, unlike CourseBean.offline, which checks the
     * course status.
     */
    public boolean offline() {
        return false;
    }


    /**
     * True only for RESULT_PUBLISH_STATUS_ONLY or a flag matching none of the listed cases; 0,
     * STATUS_HIDDEN and SCORE_ONLY give false. The constants cannot equal 0 or each other, since
     * duplicate case labels would not compile. Example: flag 0 gives false, while an unlisted
     * value falls through the switch and gives true.
     */
    public boolean publishStatusOfPass() {
        switch (showExamResultFlag) {
            case 0:
                return false;
            case ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN:
                return false;
            case ExamConstant.RESULT_PUBLISH_SCORE_ONLY:
                return false;
            case ExamConstant.RESULT_PUBLISH_STATUS_ONLY:
                return true;
        }
        return true;
    }

    /**
     * Mirror of publishStatusOfPass for the score: true only for RESULT_PUBLISH_SCORE_ONLY or any
     * unlisted flag, and false for 0, STATUS_HIDDEN and STATUS_ONLY. Together the two mean an
     * unlisted flag publishes both status and score, and no listed flag publishes both.
     */
    public boolean publishScoreOfResult() {
        switch (showExamResultFlag) {
            case 0:
                return false;
            case ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN:
                return false;
            case ExamConstant.RESULT_PUBLISH_SCORE_ONLY:
                return true;
            case ExamConstant.RESULT_PUBLISH_STATUS_ONLY:
                return false;
        }
        return true;
    }
}
