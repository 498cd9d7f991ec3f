/*
 * Persists session and screen state (ids, selections, profile fields, concern and feedback drafts,
 * UI flags) as single key-value pairs, so a value written in one place can be read in another and
 * survives restarts. Every getter except getPassword reads one fixed key with its own default,
 * which may be "", null, false, true, 0 or a string such as "true", so callers must know which
 * default their key uses. A setter and its getter meet only through a shared key string, and those
 * strings are the stored format: renaming one loses values already saved. clear() resets all
 * stored keys at once.
 */
package com.evrara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

import com.evrara.utils.ApiConstants.Endpoints.RegistrationParams;

/**
 * Wraps the app's default SharedPreferences, so every key here shares one file with any other code
 * using the default preferences. Each setter but setPassword writes one key and commits before
 * returning.
 */
public class AppPreferences {
    Context context;
    /**
     * Handle on the app's default preferences file. getDefaultSharedPreferences resolves to the
     * same file for any Context of the app, so separate AppPreferences instances see each other's
     * committed writes.
     */
    SharedPreferences prefs;
    /**
     * The sign-up password, held in memory only for the screens that follow and never written to
     * the preferences file.
     */
    private static String password;
    /**
     * Any Context of the app works here, whether an Activity or the application context, because
     * only the package's default preferences file is looked up.
     */
    public AppPreferences(Context context){
        prefs= PreferenceManager.getDefaultSharedPreferences(context);
        this.context=context;
    }


    /**
     * A null argument removes the key, because putString treats null as a remove, and getUserId
     * then returns "" again; the same holds for every setter here that calls putString.
     */
    public void setUserId(String user_id){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("user_id",user_id);
        // commit blocks the calling thread until the file is written, so the value is on disk
        // before the setter returns. Each setter call costs its own disk write, which adds up when
        // several setters run back to back on the UI thread.
        edit.commit();
    }

    public void setLoginStatus(boolean status){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("login_status",status);
        editor.commit();
    }

    /**
     * Returns "" rather than null when nothing is stored, so callers test isEmpty(). Only
     * getRowIdOrNull, getUsername, getStudentID, getExamId, getBenchmarkExamId and getMobile
     * default to null among the String getters.
     */
    public String getUserId(){
      return   prefs.getString("user_id","");
    }

    public void setCustId(String cust_id){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("cust_id",cust_id);
        edit.commit();
    }

    public String getCustId(){
        return  prefs.getString("cust_id","");
    }

    public void setOrderId(String order_id){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("order_id",order_id);
        edit.commit();
    }

    public String getOrderId(){
        return  prefs.getString("order_id","");
    }

    /**
     * Kept apart from the "editQualification" flag of setEditQualification; writing one key never
     * changes the other.
     */
    public void setQualification(boolean value){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putBoolean("qualification",value);
        edit.commit();
    }


    public boolean isQualification(){
        return  prefs.getBoolean("qualification",false);
    }

    public void setExperience(String exp){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("experience",exp);
        edit.commit();
    }

    /**
     * Writes "student_id", while setStudentID writes the different key "studentID", so a value
     * saved through one pair is invisible to the other; getStudentId defaults to "" and
     * getStudentID to null.
     */
    public void setStudentId(String student_id){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("student_id",student_id);
        edit.commit();
    }

    public String getStudentId(){
        return  prefs.getString("student_id","");
    }

    public void setSubjectId(String subject_id){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("subject_id",subject_id);
        edit.commit();
    }

    public String getSubjectId(){
        return  prefs.getString("subject_id","");
    }

    /**
     * The key is the mixed-case "chapterID"; keys are case-sensitive, so getChapterId must use the
     * identical string to find the value.
     */
    public void setChapterId(String chapterId){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("chapterID",chapterId);
        edit.commit();
    }

    public String getChapterId(){
        return prefs.getString("chapterID","");
    }

    /**
     * "videoID" is mixed-case like "chapterID" and "rowID", and getVideoId must spell it exactly
     * the same way.
     */
    public void setVideoId(String videoId){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("videoID",videoId);
        edit.commit();
    }

    public String getVideoId(){
        return prefs.getString("videoID","");
    }

    /**
     * Writes the same "title" key as setTitleAlt, so whichever runs last wins, and getTitleText
     * and getTitle both return that value.
     */
    public void setTitle(String title){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("title",title);
        edit.commit();
    }

    public String getTitleText(){
        return prefs.getString("title","");
    }

    /**
     * Shares "rowID" with setRowIdAlt; the last write from either is what getRowId and
     * getRowIdOrNull return.
     */
    public void setRowId(String rowId){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("rowID",rowId);
        edit.commit();
    }

    public String getRowId(){
        return prefs.getString("rowID","");
    }

    public void setTitleAlt(String title){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("title",title);
        edit.commit();
    }

    /**
     * Same key and same "" default as getTitleText, so the two getters always return the same
     * value.
     */
    public String getTitle(){
        return prefs.getString("title","");
    }

    public void setRowIdAlt(String rowID){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("rowID",rowID);
        edit.commit();
    }

    /**
     * Same key as getRowId but with a null default, which separates an absent key from a stored
     * empty string. After setRowId("") this returns "", and after clear() it returns null, while
     * getRowId returns "" both times.
     */
    public String getRowIdOrNull(){
        return prefs.getString("rowID",null);
    }

    /**
     * Writes lowercase "status". Keys are case-sensitive, so getStatus, which reads "Status" as
     * written by setStatusFlag, does not return this value.
     */
    public void setStatus(String status){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("status",status);
        edit.commit();
    }

    /**
     * Reads "desc", a separate key from "description" used by setDescription and getDescription.
     */
    public String getDesc() {
        return prefs.getString("desc","");
    }

    public void setDesc(String desc){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("desc",desc);
        edit.commit();
    }


    public void setAreasSelected(String values){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("areas_selected",values);
        edit.commit();
    }

    /**
     * Coordinates are stored as strings. getLattitude and getLongitude return "" when unset, and
     * Double.parseDouble("") throws NumberFormatException, so callers check for empty before
     * parsing.
     */
    public void setLattitude(String lattitude){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("lattitude",lattitude);
        edit.commit();
    }

    public void setLongitude(String longitude){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("longitude",longitude);
        edit.commit();
    }

    public String getLattitude(){
        return prefs.getString("lattitude","");
    }

    public String getLongitude(){
        return prefs.getString("longitude","");
    }

    public void setIsComplete(int is_complete){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putInt("is_complete",is_complete);
        edit.commit();
    }

    /**
     * Returns 0 when unset, so a stored 0 looks the same as no value. getInt throws
     * ClassCastException if "is_complete" was stored with another type, so every writer of this
     * key must use putInt.
     */
    public int getIsComplete(){
        return prefs.getInt("is_complete",0);
    }

    public void setPic(boolean pic){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putBoolean("pic",pic);
        edit.commit();
    }
    public boolean isPic(){
        return prefs.getBoolean("pic",false);
    }
    public void setRateStatus(boolean status){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putBoolean("rate_status",status);
        edit.commit();
    }

    public boolean isRateStatus(){
        return prefs.getBoolean("rate_status",false);
    }

    public void setNabuLevel(String nabu_level){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("nabu_level",nabu_level);
        edit.commit();
    }
    public String getNabuLevel(){
        return prefs.getString("nabu_level","");
    }
    /**
     * Returns 0 when "nabu_attempt" is absent; like every typed getter here, it throws
     * ClassCastException if that key holds a different type.
     */
    public int getNabuAttempt(){
        return prefs.getInt("nabu_attempt",0);
    }

    public void setFlag(String flag){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("flag",flag);
        edit.commit();
    }
    /**
     * Written with putInt, which matches the getInt in getTestTime; that getter returns 0 when
     * nothing is stored.
     */
    public void setTestTime(int test_time){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putInt("test_time",test_time);
        edit.commit();
    }

    public int getTestTime(){
      return   prefs.getInt("test_time",0);
    }

    public void setTestName(String test_name){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("test_name",test_name);
        edit.commit();
    }

    public String getTestName(){
        return prefs.getString("test_name","");
    }

    public void setTeachIn(String teach_in){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("teach_in",teach_in);
        edit.commit();
    }

    /**
     * The key is the capitalized "Amount", and getAmount uses the same case. The value is kept as
     * the caller's text without any numeric parsing.
     */
    public void setAmount(String amount) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("Amount", amount);
        edit.commit();
    }

    public String getAmount(){
        return prefs.getString("Amount","");
    }

    /**
     * The key "Coupon_code" starts with a capital and getCouponCode uses the identical string; ""
     * from the getter means no code is stored.
     */
    public void setCouponCode(String code){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("Coupon_code", code);
        edit.commit();
    }
    public String getCouponCode(){
        return prefs.getString("Coupon_code","");
    }
    /**
     * Shares the "wallet_balance" key with setWalletBalanceAlt, so the two setters overwrite each
     * other, and getWalletBalance and getWalletBalanceAlt return the same value.
     */
    public void setWalletBalance(String wallet_balance){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("wallet_balance", wallet_balance);
        edit.commit();
    }
    public String getWalletBalance(){
        return prefs.getString("wallet_balance","");
    }

    public void setPendingAdvance(boolean status){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("is_pending_advance", status);
        edit.commit();
    }

    public boolean isPendingAdvance(){
        return prefs.getBoolean("is_pending_advance", false);
    }

    public void setEventText(String text){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("event_text", text);
        edit.commit();
    }

    public String getEventText(){
        return prefs.getString("event_text","");
    }

    public void setEventAttendees(String text){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("eventAttendees", text);
        edit.commit();
    }

    public String getEventAttendees(){
        return prefs.getString("eventAttendees","");
    }
    
    public void setDate(String date){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("date", date);
        edit.commit();
    }
    
    /**
     * Writes "newUsername", separate from "username" used by setUsername, so the two can hold
     * different values at once and neither setter updates the other.
     */
    public void setNewUsername(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("newUsername", string);
        edit.commit();
    }
    
    public String getNewUsername(){
        return prefs.getString("newUsername","");
    }
    public void setProfileName(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ProfileName",string);
        edit.commit();
    }
    public String getProfileName(){
        return prefs.getString("ProfileName","");
    }
    public void setProfileClass(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ProfileClass",string);
        edit.commit();
    }
    public String getProfileClass(){
        return prefs.getString("ProfileClass","");
    }
    public void setProfileBoard(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ProfileBoard",string);
        edit.commit();
    }
    public void setUsername(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("username",string);
        edit.commit();
    }
    /**
     * Defaults to null, so an unset username must be null-checked before any String method is
     * called on it.
     */
    public String getUsername(){
        return prefs.getString("username",null);
    }
    /**
     * The field is static, so every AppPreferences instance sees the last value set here; clear()
     * does not reset it.
     */
    public void setPassword(String string){
        password = string;
    }
    /**
     * Returns null when unset.
     */
    public String getPassword(){
        return password;
    }
    public void setStudentID(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("studentID",string);
        edit.commit();
    }
    public String getStudentID(){
        return prefs.getString("studentID",null);
    }
    public void setExamId(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("exam_id",string);
        edit.commit();
    }
    /**
     * Defaults to null, like getBenchmarkExamId below.
     */
    public String getExamId(){
        return prefs.getString("exam_id",null);
    }
    public void setBenchmarkExamId(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("benchmarkExamID",string);
        edit.commit();
    }
    public String getBenchmarkExamId(){
        return prefs.getString("benchmarkExamID",null);
    }
    /**
     * The key name comes from RegistrationParams.referralCodeKey, so this setter and getKeyedValue
     * always agree; changing that constant's value strands anything already stored under the old
     * name.
     */
    public void setKeyedValue(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(RegistrationParams.referralCodeKey,string);
        edit.commit();
    }
    public String getKeyedValue(){
        return prefs.getString(RegistrationParams.referralCodeKey,"");
    }
    public void setWhatsapp(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("whatsapp",string);
        edit.commit();
    }
    public String getWhatsapp(){
        return prefs.getString("whatsapp","");
    }
    public void setFacebook(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("facebook",string);
        edit.commit();
    }
    public String getFacebook(){
        return prefs.getString("facebook","");
    }
    public void setTwitter(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("twitter",string);
        edit.commit();
    }
    
    public String getTwitter(){
        return prefs.getString("twitter","");
    }
    public void setSource(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("source",string);
        edit.commit();
    }
    public String getSource(){
        return prefs.getString("source","");
    }
    /**
     * The notification id and the "notificationViewed" flag are separate keys. Storing a new id
     * does not reset the flag, so callers set both.
     */
    public void setRecentNotificationId(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("recent_notification_id",string);
        edit.commit();
    }
    public String getRecentNotificationId(){
        return prefs.getString("recent_notification_id","");
    }
    public void setNotificationViewed(boolean flag){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("notificationViewed",flag);
        edit.commit();
    }
    public boolean isNotificationViewed(){
        return prefs.getBoolean("notificationViewed",false);
    }
    
    public void setMobile(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("mobile",string);
        edit.commit();
    }
    /**
     * Defaults to null, unlike getWhatsapp and the other contact getters above, which default to
     * "".
     */
    public String getMobile(){
        return prefs.getString("mobile",null);
    }
    
    public void setCountryCode(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("country_code",string);
        edit.commit();
    }
        
    /**
     * The boolean "orientationstatus" is unrelated to the "orientatioID" string key used by
     * setOrientationId.
     */
    public void setOrientationStatus(boolean status){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("orientationstatus",status);
        edit.commit();
    }
    
    public boolean isOrientationStatus(){
        return prefs.getBoolean("orientationstatus",false);
    }
    
    public void setDemoId(String demoId){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("demo_id",demoId);
        edit.commit();
    }
    
    public String getDemoId(){
        return prefs.getString("demo_id","");
    }
    
    /**
     * Stored under uppercase "URL", a different key from "logo_url" used by setLogoUrl.
     */
    public void setUrl(String url){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("URL",url);
        edit.commit();
    }
    
    public String getUrl(){
        return prefs.getString("URL","");
    }
    
    public void setDescription(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("description",string);
        edit.commit();
    }
    
    public String getDescription(){
        return prefs.getString("description","");
    }

    public void setStatusFlag(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("Status",string);
        edit.commit();
    }

    /**
     * Reads "Status", which setStatusFlag writes. When unset it returns the string "true", not a
     * boolean, so callers compare with "true".equals(...) and an unset value counts as true.
     */
    public String getStatus(){
        return prefs.getString("Status","true");
    }
    
    public void setDemoStatus(String string){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("demo_status",string);
        edit.commit();
    }
    
    /**
     * Also defaults to the string "true"; getUnsubscribe below defaults to the string "false".
     */
    public String getDemoStatus(){
        return prefs.getString("demo_status","true");
    }
    
    public void setHeader(String header){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("header",header);
        edit.commit();
    }
    
    public String getHeader(){
        return prefs.getString("header","");
    }
    
    public String getBackpage(){
        return  prefs.getString("backpage","");
    }
    
    public void setBackpage(String backpage){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("backpage",backpage);
        edit.commit();
    }
    
    /**
     * A null set removes "demoSet", because putStringSet treats null as a remove, and getDemoSet
     * then returns null.
     */
    public void setDemoSet(Set<String> demoSet){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet("demoSet",demoSet);
        edit.commit();
    }
    
    /**
     * Returns null, not an empty set, when nothing is stored, so iterating the result without a
     * null check throws NullPointerException; getConnectSet behaves the same way.
     */
    public Set<String> getDemoSet(){
        return prefs.getStringSet("demoSet",null);
    }
    
    public void setUnsubscribe(String unsubscribe){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("unsubscribe",unsubscribe);
        edit.commit();
    }
    
    public String getUnsubscribe(){
        return prefs.getString("unsubscribe","false");
    }
    
    public void setQueryId(String id){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("query_id",id);
        edit.commit();
    }    
    
    public String getQueryId(){
        return  prefs.getString("query_id","");
    }
    
    public void setNewScreen(int screen){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("new_screen",screen);
        edit.commit();
    }
    
    /**
     * Stores the whole list as one string, and each call replaces the previous list rather than
     * appending to it.
     */
    public void setTutorList(String tutorList){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("tutorList",tutorList);
        edit.commit();
    }
    
    public String getTutorList(){
        return prefs.getString("tutorList","");
    }
    
    public void setRoute(String route){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("route",route);
        edit.commit();
    }
    
    public String getRoute(){
        return prefs.getString("route","");
    }
    
    /**
     * A null set removes "connectSet", so getConnectSet then returns null. setSelectedConnects
     * keeps a separate single string under "selectedConnects".
     */
    public void setConnectSet(Set<String> set){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet("connectSet",set);
        edit.commit();
    }
    
    public Set<String> getConnectSet(){
        return prefs.getStringSet("connectSet",null);
    }
    public void setSelectedConnects(String connects){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("selectedConnects",connects);
        edit.commit();
    }
    public String getSelectedConnects(){
        return prefs.getString("selectedConnects","");
    }

    /**
     * Area text and area id go to the separate keys "tutorArea" and "tutorAreaID", so updating one
     * leaves the other as it was.
     */
    public void setTutorArea(String area){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("tutorArea",area);
        edit.commit();
    }

    public void setTutorAreaId(String areaId){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("tutorAreaID",areaId);
        edit.commit();
    }

    public void setTutorAddress(String address){
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString("tutorAddress",address);
        edit.commit();
    }
    
    public String getTutorAddress(){
        return  prefs.getString("tutorAddress","");
    }


    public void setConcernId(String id){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("concern_id",id);
        edit.commit();
    }

    public void setConcernType(String type){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("concern_type",type);
        edit.commit();
    }

    public String getConcernType(){
        return prefs.getString("concern_type","");
    }

    public void setBillingId(String billingId){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("billing_id",billingId);
        edit.commit();
    }

    public String getBillingId() {
        return prefs.getString("billing_id","");
    }

    public void setZoom(boolean isZoom){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("zoom",isZoom);
        edit.commit();
    }

    /**
     * Defaults to true, and it is the only boolean getter here that does, so zoom counts as on
     * until setZoom(false) is committed, and again after clear().
     */
    public boolean isZoom() {
        return prefs.getBoolean("zoom",true);
    }

    /**
     * The six edit flags (basic, about, address, availability, qualification, subject) are
     * independent keys, each false until its own setter stores true.
     */
    public boolean isEditBasic(){
        return  prefs.getBoolean("editBasic",false);
    }

    public void setEditBasic(boolean status){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("editBasic",status);
        edit.commit();
    }

    public boolean isEditAbout(){
        return  prefs.getBoolean("editAbout",false);
    }

    public void setEditAbout(boolean status){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("editAbout",status);
        edit.commit();
    }

    public boolean isEditAddress(){
        return  prefs.getBoolean("editAddress",false);
    }

    public void setEditAddress(boolean status){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("editAddress",status);
        edit.commit();
    }

    public boolean isEditAvailability(){
        return  prefs.getBoolean("editAvailability",false);
    }
    public void setEditAvailability(boolean status){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("editAvailability",status);
        edit.commit();
    }

    public boolean isEditQualification(){
        return  prefs.getBoolean("editQualification",false);
    }
    public void setEditQualification(boolean status){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("editQualification",status);
        edit.commit();
    }

    public boolean isEditSubject(){
        return  prefs.getBoolean("editSubject",false);
    }
    public void setEditSubject(boolean status){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("editSubject",status);
        edit.commit();
    }


    public String getContentType(){
        return prefs.getString("contenttype","");
    }

    public void setContentType(String content){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("contenttype",content);
        edit.commit();
    }
    public String getSubSubjectName() {
        return prefs.getString("subSubjectName","");
    }

    /**
     * Writes "board_name"; getBoardType reads the different key "board_type", so it does not
     * return the name stored here.
     */
    public void setBoardName(String boardName){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("board_name",boardName);
        edit.commit();
    }

    public String getBoardType() {
        return prefs.getString("board_type", "");
    }

    public String getValidation() {
        return prefs.getString("validation", "");
    }

    public void setValidation(String validation) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("validation",validation);
        edit.commit();
    }

    public void setSetId(String setId){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("setID",setId);
        edit.commit();
    }

    public String getSetId() {
        return prefs.getString("setID","");
    }

    /**
     * Takes a boxed Boolean, so a null argument throws NullPointerException while it is unboxed
     * for putBoolean, and nothing is committed.
     */
    public void setSignupVideo(Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("signup_video", value);
        editor.commit();
    }
    public String getYesNoStatus(){
        return prefs.getString("yesnoStatus","");
    }
    /**
     * Reads "nethour", which setNethour writes; setNetHours writes the separate key "net_hours".
     */
    public String getNethour(){
        return prefs.getString("nethour","");
    }
    public void setYesNoStatus(String status){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("yesnoStatus",status);
        edit.commit();
    }

    public void setNethour(String value){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("nethour",value);
        edit.commit();
    }

    public void setNetHours(String nethours){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("net_hours",nethours);
        edit.commit();
    }

    public void setRewardScreen(String status){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("rewardScreen",status);
        editor.commit();
    }

    public String getRewardScreen(){
        return  prefs.getString("rewardScreen","");
    }

    /**
     * Reading the flag through isIntentFromSuccess does not reset it, so it stays true until it is
     * set back to false or cleared.
     */
    public void setIntentFromSuccess(boolean value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("intentFromSuccess",value);
        editor.commit();
    }
    public boolean isIntentFromSuccess(){
        return  prefs.getBoolean("intentFromSuccess",false);
    }

    public String getBuilder(){
        return  prefs.getString("builder","");
    }
    public void setBuilder(String builder){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("builder",builder);
        editor.commit();
    }

    /**
     * The key literal is "orientatioID", and getOrientationId reads that exact spelling, so both
     * must change together or stored ids become unreadable.
     */
    public void setOrientationId(String orientationId){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("orientatioID",orientationId);
        editor.commit();
    }

    public String getOrientationId(){
        return  prefs.getString("orientatioID","");
    }

    /**
     * The date is stored as the caller's string and not parsed. getGreetingDate returns "" until
     * one is saved, so date comparisons must handle the empty case.
     */
    public void setGreetingDate(String date){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("greetingDate",date);
        editor.commit();
    }

    public String getGreetingDate(){
        return  prefs.getString("greetingDate","");
    }

    public void setGreetingOpen(boolean value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("greetingOpen",value);
        editor.commit();
    }

    public boolean isGreetingOpen(){
        return  prefs.getBoolean("greetingOpen",false);
    }

    public void setWalletBalanceAlt(String balance){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("wallet_balance",balance);
        editor.commit();
    }

    public String getWalletBalanceAlt(){
        return  prefs.getString("wallet_balance","");
    }

    public void setLogoUrl(String url){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("logo_url",url);
        editor.commit();
    }

    public String getLogoUrl() {
        return prefs.getString("logo_url","");
    }

    public String getEventId() {
        return prefs.getString("event_id","");
    }
    public void setEventId(String event_id) {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("event_id",event_id);
        editor.commit();
    }

    /**
     * Removes every key in the default preferences file, including entries written there by other
     * code, but not the static password. Afterwards each getter returns its default: for example,
     * getStatus gives "true", isZoom gives true and getDemoSet gives null.
     */
    public void clear() {
        SharedPreferences.Editor edit=prefs.edit();
        edit.clear();
        edit.commit();
    }

    public void setTokenId(String tokenId){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("tokenId",tokenId);
        editor.commit();
    }



    public String getSessionId(){
        return prefs.getString("session_id","");
    }
    // TWS_2021 session id, stored after the device login and sent with those requests
    public void setSessionId(String sessionId){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("session_id",sessionId);
        editor.commit();
    }

    public String getProductId(){
        return prefs.getString("product_id","");
    }
    public void setProductId(String productId){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("product_id",productId);
        editor.commit();
    }

    /**
     * Writes "concern_text"; getConcernHint reads the separate key "concern_hint", not this one.
     */
    public void setConcernText(String text){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("concern_text",text);
        editor.commit();
    }
    public String getConcernHint(){
        return prefs.getString("concern_hint","");
    }
    /**
     * The reason and sub-reason of a concern are the FAQ category and sub-category picked last.
     */
    public String getReason(){
        return prefs.getString("concern_category_id","");
    }
    public String getSubReason(){
        return prefs.getString("concern_sub_category_id","");
    }

    public void setUserStatus(String status){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("user_status",status);
        editor.commit();
    }

    // The subject or sub-subject picked in MyContentSubjectChapterActivity, read by getSubSubjectName
    public void saveSubjectName(String name){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("subSubjectName",name);
        editor.commit();
    }

    /**
     * Id and name are separate keys, so setting one leaves the other unchanged.
     */
    public void setInstituteId(String id){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("institute_id",id);
        editor.commit();
    }

    public void setInstituteName(String name){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("institute_name",name);
        editor.commit();
    }

    // Mentee feedback draft: ratings and rated questions are map strings "{id=value, ...}"
    public void setFeedback(String feedback){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("feedback",feedback);
        editor.commit();
    }

    public String getFeedback(){
        return prefs.getString("feedback","");
    }

    /**
     * Overwrites the whole ratings string on each call, so a caller adding one rating must write
     * back the full map string, not just the new entry.
     */
    public void setRatings(String ratings){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("ratings",ratings);
        editor.commit();
    }

    public String getRatings(){
        return prefs.getString("ratings","");
    }

    public void setRatedQuestions(String questions){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("rated_questions",questions);
        editor.commit();
    }

    public String getRatedQuestions(){
        return prefs.getString("rated_questions","");
    }

    /**
     * Stored apart from the draft keys, so marking feedback as submitted leaves feedback, ratings
     * and rated_questions in place until they are overwritten or cleared.
     */
    public void setFeedbackSubmitted(boolean value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("feedback_submitted",value);
        editor.commit();
    }

    /**
     * Kept as text with no numeric check, so whatever string the caller passes is saved as given.
     */
    public void setTutorScore(String score){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("tutor_score",score);
        editor.commit();
    }

    public void setAccountType(String value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("account_type",value);
        editor.commit();
    }

    /**
     * Uses the key that getReason reads, so getReason returns this value.
     */
    public void setConcernCategoryId(String value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("concern_category_id",value);
        editor.commit();
    }

    /**
     * Code and title are stored under their own keys beside the id from setConcernCategoryId.
     * Nothing here links them, so callers write all three together to keep them consistent.
     */
    public void setConcernCategoryCode(String value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("concern_category_code",value);
        editor.commit();
    }

    public void setConcernCategoryTitle(String value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("concern_category_title",value);
        editor.commit();
    }

    /**
     * getSubReason reads this key back.
     */
    public void setConcernSubCategoryId(String value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("concern_sub_category_id",value);
        editor.commit();
    }

    // nothing stores a theme yet, so the screens keep their default look
    public String getConcernTheme(){
        return prefs.getString("concern_theme","");
    }

    /**
     * Like getConcernTheme, returns "" when "content_theme" is absent.
     */
    public String getContentTheme(){
        return prefs.getString("content_theme","");
    }

    // nothing stores a target id yet, so FAQ screens open the list, not the detail
    public String getTargetId(){
        return prefs.getString("target_id","");
    }

    /**
     * Overwritten on each call, so only the most recent screen value is kept.
     */
    public void setCurrentScreen(String value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("current_screen",value);
        editor.commit();
    }

    /**
     * getContentId and getContentName read these two keys back, each returning "" when its key is
     * absent.
     */
    public void setContentId(String value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("content_id",value);
        editor.commit();
    }

    public void setContentName(String value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("content_name",value);
        editor.commit();
    }

    public String getContentId(){
        return prefs.getString("content_id","");
    }

    public String getContentName(){
        return prefs.getString("content_name","");
    }

}
