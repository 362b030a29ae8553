/*
 * Endpoint constants, each built once when the class loads by joining one base to a name. Names
 * ending in "/" expect callers to append path segments, as in deleteSurvey + surveyId + "/" +
 * UserId. Names without a slash are complete.
 */
package com.lanlaza.medicalapplite;

/**
 * Addresses of the clinic's web API. Callers append the path segments themselves. The base is
 * the system property "medicalapp.api" and points at this machine by default.
 */
public class ApiService {

    /**
     * Read only once, at class load, so setting the property later changes nothing. The base must
     * end in "/" because names are appended to it directly.
     */
    private static final String BASE = System.getProperty("medicalapp.api", "http://127.0.0.1:8089/api/");

    public static final String login = BASE + "login/";
    public static final String userValidate = BASE + "userValidate/";
    public static final String userNetworkCredentials = BASE + "userNetworkCredentials/";
    public static final String validatePin = BASE + "validatePin/";
    public static final String getAllForms = BASE + "getAllForms/";
    /**
     * No trailing slash, unlike the lookup endpoints around it.
     */
    public static final String insertUpdateSurveyDesign = BASE + "insertUpdateSurveyDesign";
    public static final String deleteSurvey = BASE + "deleteSurvey/";
    public static final String getSurveyQuestions = BASE + "getSurveyQuestions/";
    public static final String insertUpdateSurveyQuestion = BASE + "insertUpdateSurveyQuestion";
    public static final String deleteSurveyQuestion = BASE + "deleteSurveyQuestion/";
    public static final String questionTypes = BASE + "questionTypes/";
    public static final String getSurveyFeedback = BASE + "getSurveyFeedback/";
    public static final String insertSurvey = BASE + "insertSurvey";
    public static final String searchUser = BASE + "searchUser/";
    public static final String searchEmailAddress = BASE + "searchEmailAddress/";
    public static final String titleOfCourtesy = BASE + "titleOfCourtesy";
    public static final String userRepresentative = BASE + "userRepresentative/";
    public static final String userWitnesses = BASE + "userWitnesses/";
    public static final String getAllConsentForms = BASE + "getAllConsentForms/";
    public static final String getConsentDesign = BASE + "getConsentDesign/";
    public static final String insertUpdateConsentDesign = BASE + "insertUpdateConsentDesign";
    public static final String deleteConsentDesign = BASE + "deleteConsentDesign/";
    public static final String insertConsentFeedback = BASE + "insertConsentFeedback";
    public static final String getAllSavedConsentForms = BASE + "getAllSavedConsentForms/";
    public static final String UrlSurveyReports = BASE + "surveyReports";
}
