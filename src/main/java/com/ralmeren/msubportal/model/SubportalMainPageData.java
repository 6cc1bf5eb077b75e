/*
 * Target type for the subportal home page response parsed in SubportalApi.getSubportalHomePage. It
 * carries the portal's titles, domain name and uuid, and paired Chinese and English header names,
 * labels and introductions. It also holds web and mobile banner lists, logos, notices and the
 * per-tab content. Most members are plain accessors. The tab content is a SubpagesContentBean
 * built by its own deserializer. templateType is exposed only through two checks that compare it
 * with fixed names.
 */
package com.ralmeren.msubportal.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class SubportalMainPageData {
    private int id;
    private String title;
    @SerializedName("title_en")
    private String titleEn;
    @SerializedName("domain_name")
    private String domainName;
    @SerializedName("domain_uuid")
    private String domainUuid;
    @SerializedName("header_name_cn")
    private String headerNameCn;
    @SerializedName("header_name_en")
    private String headerNameEn;
    @SerializedName("portal_label_cn")
    private String portalLabelCn;
    @SerializedName("portal_label_en")
    private String portalLabelEn;
    /**
     * Web and mobile banners come from separate keys, subportal_banner and
     * subportal_mobile_banner, and use the same SubportalBanner type.
     */
    @SerializedName("subportal_banner")
    private List<SubportalBanner> subportalBanner;
    @SerializedName("subportal_mobile_banner")
    private List<SubportalBanner> subportalMobileBanner;
    @SerializedName("logo_image_url")
    private String logoImageUrl;
    @SerializedName("header_logo_url")
    private String headerLogoUrl;

    @SerializedName("introduction_cn")
    private String introductionCn;
    @SerializedName("introduction_en")
    private String introductionEn;
    /**
     * If hide_member_list is absent from the JSON, this stays false.
     */
    @SerializedName("hide_member_list")
    private boolean hideMemberList;

    /**
     * Read only through isFirstTemplte and isSecondTemplte; no getter returns the raw string.
     */
    @SerializedName("template_type")
    private String templateType;

    /**
     * Has a getter but no setter; Gson fills it by reflection from the noticebody key.
     */
    @SerializedName("noticebody")
    private List<NoticeBodyBean> noticeBodies;

    /**
     * Read from the JSON key tabpages_content. SubportalApi registers the SubpagesContentBean
     * deserializer, so this becomes a map from each JSON key to a SubportalTabPageBean.
     */
    @SerializedName("tabpages_content")
    private SubpagesContentBean subpages_content;

    /**
     * Has no SerializedName, so the field name noticebody_images is the JSON key; it is exposed
     * only through getNoticeBody_images.
     */
    private Map<String,String> noticebody_images;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setDomainUuid(String domainUuid) {
        this.domainUuid = domainUuid;
    }

    public String getDomainUuid() {
        return domainUuid;
    }

    public String getHeaderNameCn() {
        return headerNameCn;
    }

    public void setHeaderNameCn(String headerNameCn) {
        this.headerNameCn = headerNameCn;
    }

    public String getHeaderNameEn() {
        return headerNameEn;
    }

    public void setHeaderNameEn(String headerNameEn) {
        this.headerNameEn = headerNameEn;
    }

    public String getPortalLabelCn() {
        return portalLabelCn;
    }

    public void setPortalLabelCn(String portalLabelCn) {
        this.portalLabelCn = portalLabelCn;
    }

    public String getPortalLabelEn() {
        return portalLabelEn;
    }

    public void setPortalLabelEn(String portalLabelEn) {
        this.portalLabelEn = portalLabelEn;
    }

    public List<SubportalBanner> getSubportalBanner() {
        return subportalBanner;
    }

    public void setSubportalBanner(List<SubportalBanner> subportalBanner) {
        this.subportalBanner = subportalBanner;
    }

    public void setSubportalMobileBanner(List<SubportalBanner> subportalMobileBanner) {
        this.subportalMobileBanner = subportalMobileBanner;
    }

    public List<SubportalBanner> getSubportalMobileBanner() {
        return subportalMobileBanner;
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    public void setLogoImageUrl(String logoImageUrl) {
        this.logoImageUrl = logoImageUrl;
    }

    public String getHeaderLogoUrl() {
        return headerLogoUrl;
    }

    public void setHeaderLogoUrl(String headerLogoUrl) {
        this.headerLogoUrl = headerLogoUrl;
    }

    public String getIntroductionCn() {
        return introductionCn;
    }

    public void setIntroductionCn(String introductionCn) {
        this.introductionCn = introductionCn;
    }

    public String getIntroductionEn() {
        return introductionEn;
    }

    public void setIntroductionEn(String introductionEn) {
        this.introductionEn = introductionEn;
    }

    public boolean isHideMemberList() {
        return hideMemberList;
    }

    public void setHideMemberList(boolean hideMemberList) {
        this.hideMemberList = hideMemberList;
    }

    public List<NoticeBodyBean> getNoticeBodies() {
        return noticeBodies;
    }

    public SubpagesContentBean getSubpages_content() {
        return subpages_content;
    }

    public void setSubpages_content(SubpagesContentBean subpages_content) {
        this.subpages_content = subpages_content;
    }

    public Map<String,String> getNoticeBody_images(){
        return this.noticebody_images;
    }

    // classic
    public boolean isFirstTemplte(){
        // True only when templateType equals "classic". TextUtils.equals finds null unequal to any
        // non-null string, so a missing template_type makes both checks false.
        return TextUtils.equals(templateType, "classic");
    }

    // promotion
    public boolean isSecondTemplte(){
        // True only for "promotion"; a template type that is neither value makes both checks
        // false.
        return TextUtils.equals(templateType, "promotion");
    }
}
