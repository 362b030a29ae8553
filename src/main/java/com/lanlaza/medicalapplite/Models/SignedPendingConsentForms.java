/*
 * Holds one consent-form record as a flat, mutable bag of values: each private field has a public
 * getter that returns it unchanged and a setter that overwrites it. There is no constructor,
 * validation or derived state, so every field starts null and stays null until its setter runs.
 * Setters may be called in any order or more than once, and the last call wins. Fields typed
 * Object keep whatever object was stored, so a caller reading them must check or cast the type
 * itself.
 */
package com.lanlaza.medicalapplite.Models;

/**
 * No constructor is declared, so only the implicit no-argument one exists. Nothing ties related
 * fields together, so setting cONSENTFORMSIGNEDID, for example, leaves the other identifiers as
 * they were.
 */
public class SignedPendingConsentForms {

    /**
     * Numeric identifiers use Integer rather than int, so an unset value reads back as null, and
     * assigning getCONSENTFORMID() to an int variable then throws NullPointerException during
     * unboxing.
     */
    private Integer cONSENTFORMID;
    private String cONSENTFORMNAME;
    /**
     * Declared as Object, so a String, a number or any other object is kept as given. Reading it
     * as text needs a type check first, since (String) getCONSENTTEXT() throws ClassCastException
     * when some other type was stored.
     */
    private Object cONSENTTEXT;
    private Object aGREEMENTTEXT;
    private Object cONSENTTEXTSHORTSTRING;
    private Integer cONSENTREQUESTERID;
    private String cONSENTREQUESTERUSERNAME;
    private String cONSENTREQUESTERFNAME;
    private String cONSENTREQUESTERLNAME;
    private String cONSENTREQUESTEREMAIL;
    /**
     * The requester-side address and postal values are Object, while cONSENTPROVIDERADDRESS and
     * cONSENTPROVIDERZIPPOSTAL are String, so code handling both sides cannot treat them alike
     * without conversion.
     */
    private Object cONSENTREQUESTERFULLADDRESS;
    private Object cONSENTREQUESTERZIPPOSTAL;
    private Integer cONSENTPROVIDERID;
    private String cONSENTPROVIDERUSERNAME;
    private String cONSENTPROVIDERFNAME;
    private String cONSENTPROVIDERLNAME;
    private String cONSENTPROVIDEREMAIL;
    private String cONSENTPROVIDERADDRESS;
    private String cONSENTPROVIDERZIPPOSTAL;
    private Integer cONSENTFORMSIGNEDID;
    /**
     * aGREEMENTSTARTEDON and aGREEMENTENDON are Object while aGREEMENTSIGNEDON is String, and none
     * is parsed here. Any date comparison or formatting happens in the caller, and nothing checks
     * that the end comes after the start.
     */
    private Object aGREEMENTSTARTEDON;
    private Object aGREEMENTENDON;
    private String aGREEMENTSIGNEDON;
    /**
     * Kept as a plain String with no format check, so any text, an empty string or null is
     * accepted.
     */
    private String aGREEMENTSIGNEDONMACHINEIP;
    private Boolean iSACTIVE;
    /**
     * The four signature fields hold an object reference as given, and the getters return that
     * same reference. If it is a mutable object such as an array, changes made through it are seen
     * by every holder of this record.
     */
    private Object rEQUESTERSIGNBINARY;
    private Object pROVIDERSIGNBINARY;
    private Object wITNESS1SIGNBINARY;
    private Object wITNESS2SIGNBINARY;
    /**
     * Kept as a String with no parsing, so computing an age or comparing dates needs the caller to
     * parse it first.
     */
    private String cONSENTPROVIDERDOB;
    private Integer cONSENTPROVIDERTITLEOFCOURTESYID;
    private String cONSENTPROVIDERPRIMARYPHONE;
    private String wITNESS1NAME;
    private String wITNESS2NAME;
    /**
     * rEQUESTERTERM and pROVIDERTERM are free Strings with no link to the enable flags or to the
     * requester and provider identifiers.
     */
    private String rEQUESTERTERM;
    private String pROVIDERTERM;
    private String rEPRESENTATIVENAME;
    /**
     * The witness enable flags are independent of wITNESS1NAME, wITNESS2NAME and the witness
     * signature fields, so setting a flag to false leaves those values in place.
     */
    private Boolean eNABLEWITNESS1SIGNATURE;
    private Boolean eNABLEWITNESS2SIGNATURE;

    /**
     * Each accessor name is its field name with the first letter in upper case; for example,
     * getCONSENTFORMID reads cONSENTFORMID. Renaming a field without its getter and setter, or the
     * reverse, breaks that pairing.
     */
    public Integer getCONSENTFORMID() {
        return cONSENTFORMID;
    }

    public void setCONSENTFORMID(Integer cONSENTFORMID) {
        this.cONSENTFORMID = cONSENTFORMID;
    }

    public String getCONSENTFORMNAME() {
        return cONSENTFORMNAME;
    }

    public void setCONSENTFORMNAME(String cONSENTFORMNAME) {
        this.cONSENTFORMNAME = cONSENTFORMNAME;
    }

    public Object getCONSENTTEXT() {
        return cONSENTTEXT;
    }

    public void setCONSENTTEXT(Object cONSENTTEXT) {
        this.cONSENTTEXT = cONSENTTEXT;
    }

    public Object getAGREEMENTTEXT() {
        return aGREEMENTTEXT;
    }

    public void setAGREEMENTTEXT(Object aGREEMENTTEXT) {
        this.aGREEMENTTEXT = aGREEMENTTEXT;
    }

    public Object getCONSENTTEXTSHORTSTRING() {
        return cONSENTTEXTSHORTSTRING;
    }

    public void setCONSENTTEXTSHORTSTRING(Object cONSENTTEXTSHORTSTRING) {
        this.cONSENTTEXTSHORTSTRING = cONSENTTEXTSHORTSTRING;
    }

    public Integer getCONSENTREQUESTERID() {
        return cONSENTREQUESTERID;
    }

    public void setCONSENTREQUESTERID(Integer cONSENTREQUESTERID) {
        this.cONSENTREQUESTERID = cONSENTREQUESTERID;
    }

    public String getCONSENTREQUESTERUSERNAME() {
        return cONSENTREQUESTERUSERNAME;
    }

    public void setCONSENTREQUESTERUSERNAME(String cONSENTREQUESTERUSERNAME) {
        this.cONSENTREQUESTERUSERNAME = cONSENTREQUESTERUSERNAME;
    }

    public String getCONSENTREQUESTERFNAME() {
        return cONSENTREQUESTERFNAME;
    }

    public void setCONSENTREQUESTERFNAME(String cONSENTREQUESTERFNAME) {
        this.cONSENTREQUESTERFNAME = cONSENTREQUESTERFNAME;
    }

    public String getCONSENTREQUESTERLNAME() {
        return cONSENTREQUESTERLNAME;
    }

    public void setCONSENTREQUESTERLNAME(String cONSENTREQUESTERLNAME) {
        this.cONSENTREQUESTERLNAME = cONSENTREQUESTERLNAME;
    }

    public String getCONSENTREQUESTEREMAIL() {
        return cONSENTREQUESTEREMAIL;
    }

    public void setCONSENTREQUESTEREMAIL(String cONSENTREQUESTEREMAIL) {
        this.cONSENTREQUESTEREMAIL = cONSENTREQUESTEREMAIL;
    }

    public Object getCONSENTREQUESTERFULLADDRESS() {
        return cONSENTREQUESTERFULLADDRESS;
    }

    public void setCONSENTREQUESTERFULLADDRESS(Object cONSENTREQUESTERFULLADDRESS) {
        this.cONSENTREQUESTERFULLADDRESS = cONSENTREQUESTERFULLADDRESS;
    }

    public Object getCONSENTREQUESTERZIPPOSTAL() {
        return cONSENTREQUESTERZIPPOSTAL;
    }

    public void setCONSENTREQUESTERZIPPOSTAL(Object cONSENTREQUESTERZIPPOSTAL) {
        this.cONSENTREQUESTERZIPPOSTAL = cONSENTREQUESTERZIPPOSTAL;
    }

    public Integer getCONSENTPROVIDERID() {
        return cONSENTPROVIDERID;
    }

    public void setCONSENTPROVIDERID(Integer cONSENTPROVIDERID) {
        this.cONSENTPROVIDERID = cONSENTPROVIDERID;
    }

    public String getCONSENTPROVIDERUSERNAME() {
        return cONSENTPROVIDERUSERNAME;
    }

    public void setCONSENTPROVIDERUSERNAME(String cONSENTPROVIDERUSERNAME) {
        this.cONSENTPROVIDERUSERNAME = cONSENTPROVIDERUSERNAME;
    }

    public String getCONSENTPROVIDERFNAME() {
        return cONSENTPROVIDERFNAME;
    }

    public void setCONSENTPROVIDERFNAME(String cONSENTPROVIDERFNAME) {
        this.cONSENTPROVIDERFNAME = cONSENTPROVIDERFNAME;
    }

    public String getCONSENTPROVIDERLNAME() {
        return cONSENTPROVIDERLNAME;
    }

    public void setCONSENTPROVIDERLNAME(String cONSENTPROVIDERLNAME) {
        this.cONSENTPROVIDERLNAME = cONSENTPROVIDERLNAME;
    }

    public String getCONSENTPROVIDEREMAIL() {
        return cONSENTPROVIDEREMAIL;
    }

    public void setCONSENTPROVIDEREMAIL(String cONSENTPROVIDEREMAIL) {
        this.cONSENTPROVIDEREMAIL = cONSENTPROVIDEREMAIL;
    }

    public String getCONSENTPROVIDERADDRESS() {
        return cONSENTPROVIDERADDRESS;
    }

    public void setCONSENTPROVIDERADDRESS(String cONSENTPROVIDERADDRESS) {
        this.cONSENTPROVIDERADDRESS = cONSENTPROVIDERADDRESS;
    }

    public String getCONSENTPROVIDERZIPPOSTAL() {
        return cONSENTPROVIDERZIPPOSTAL;
    }

    public void setCONSENTPROVIDERZIPPOSTAL(String cONSENTPROVIDERZIPPOSTAL) {
        this.cONSENTPROVIDERZIPPOSTAL = cONSENTPROVIDERZIPPOSTAL;
    }

    public Integer getCONSENTFORMSIGNEDID() {
        return cONSENTFORMSIGNEDID;
    }

    public void setCONSENTFORMSIGNEDID(Integer cONSENTFORMSIGNEDID) {
        this.cONSENTFORMSIGNEDID = cONSENTFORMSIGNEDID;
    }

    public Object getAGREEMENTSTARTEDON() {
        return aGREEMENTSTARTEDON;
    }

    public void setAGREEMENTSTARTEDON(Object aGREEMENTSTARTEDON) {
        this.aGREEMENTSTARTEDON = aGREEMENTSTARTEDON;
    }

    public Object getAGREEMENTENDON() {
        return aGREEMENTENDON;
    }

    public void setAGREEMENTENDON(Object aGREEMENTENDON) {
        this.aGREEMENTENDON = aGREEMENTENDON;
    }

    public String getAGREEMENTSIGNEDON() {
        return aGREEMENTSIGNEDON;
    }

    public void setAGREEMENTSIGNEDON(String aGREEMENTSIGNEDON) {
        this.aGREEMENTSIGNEDON = aGREEMENTSIGNEDON;
    }

    public String getAGREEMENTSIGNEDONMACHINEIP() {
        return aGREEMENTSIGNEDONMACHINEIP;
    }

    public void setAGREEMENTSIGNEDONMACHINEIP(String aGREEMENTSIGNEDONMACHINEIP) {
        this.aGREEMENTSIGNEDONMACHINEIP = aGREEMENTSIGNEDONMACHINEIP;
    }

    /**
     * Returns a Boolean that can be TRUE, FALSE or null. Writing if (getISACTIVE()) throws
     * NullPointerException when it was never set, while Boolean.TRUE.equals(getISACTIVE()) treats
     * null as false.
     */
    public Boolean getISACTIVE() {
        return iSACTIVE;
    }

    public void setISACTIVE(Boolean iSACTIVE) {
        this.iSACTIVE = iSACTIVE;
    }

    public Object getREQUESTERSIGNBINARY() {
        return rEQUESTERSIGNBINARY;
    }

    public void setREQUESTERSIGNBINARY(Object rEQUESTERSIGNBINARY) {
        this.rEQUESTERSIGNBINARY = rEQUESTERSIGNBINARY;
    }

    public Object getPROVIDERSIGNBINARY() {
        return pROVIDERSIGNBINARY;
    }

    public void setPROVIDERSIGNBINARY(Object pROVIDERSIGNBINARY) {
        this.pROVIDERSIGNBINARY = pROVIDERSIGNBINARY;
    }

    public Object getWITNESS1SIGNBINARY() {
        return wITNESS1SIGNBINARY;
    }

    public void setWITNESS1SIGNBINARY(Object wITNESS1SIGNBINARY) {
        this.wITNESS1SIGNBINARY = wITNESS1SIGNBINARY;
    }

    public Object getWITNESS2SIGNBINARY() {
        return wITNESS2SIGNBINARY;
    }

    public void setWITNESS2SIGNBINARY(Object wITNESS2SIGNBINARY) {
        this.wITNESS2SIGNBINARY = wITNESS2SIGNBINARY;
    }

    public String getCONSENTPROVIDERDOB() {
        return cONSENTPROVIDERDOB;
    }

    public void setCONSENTPROVIDERDOB(String cONSENTPROVIDERDOB) {
        this.cONSENTPROVIDERDOB = cONSENTPROVIDERDOB;
    }

    public Integer getCONSENTPROVIDERTITLEOFCOURTESYID() {
        return cONSENTPROVIDERTITLEOFCOURTESYID;
    }

    public void setCONSENTPROVIDERTITLEOFCOURTESYID(Integer cONSENTPROVIDERTITLEOFCOURTESYID) {
        this.cONSENTPROVIDERTITLEOFCOURTESYID = cONSENTPROVIDERTITLEOFCOURTESYID;
    }

    public String getCONSENTPROVIDERPRIMARYPHONE() {
        return cONSENTPROVIDERPRIMARYPHONE;
    }

    public void setCONSENTPROVIDERPRIMARYPHONE(String cONSENTPROVIDERPRIMARYPHONE) {
        this.cONSENTPROVIDERPRIMARYPHONE = cONSENTPROVIDERPRIMARYPHONE;
    }

    public String getWITNESS1NAME() {
        return wITNESS1NAME;
    }

    public void setWITNESS1NAME(String wITNESS1NAME) {
        this.wITNESS1NAME = wITNESS1NAME;
    }

    public String getWITNESS2NAME() {
        return wITNESS2NAME;
    }

    public void setWITNESS2NAME(String wITNESS2NAME) {
        this.wITNESS2NAME = wITNESS2NAME;
    }

    public String getREQUESTERTERM() {
        return rEQUESTERTERM;
    }

    public void setREQUESTERTERM(String rEQUESTERTERM) {
        this.rEQUESTERTERM = rEQUESTERTERM;
    }

    public String getPROVIDERTERM() {
        return pROVIDERTERM;
    }

    public void setPROVIDERTERM(String pROVIDERTERM) {
        this.pROVIDERTERM = pROVIDERTERM;
    }

    public String getREPRESENTATIVENAME() {
        return rEPRESENTATIVENAME;
    }

    public void setREPRESENTATIVENAME(String rEPRESENTATIVENAME) {
        this.rEPRESENTATIVENAME = rEPRESENTATIVENAME;
    }

    public Boolean getENABLEWITNESS1SIGNATURE() {
        return eNABLEWITNESS1SIGNATURE;
    }

    public void setENABLEWITNESS1SIGNATURE(Boolean eNABLEWITNESS1SIGNATURE) {
        this.eNABLEWITNESS1SIGNATURE = eNABLEWITNESS1SIGNATURE;
    }

    /**
     * The same three-state rule applies as for the other Boolean getters: a record whose flag was
     * never set returns null here, not false.
     */
    public Boolean getENABLEWITNESS2SIGNATURE() {
        return eNABLEWITNESS2SIGNATURE;
    }

    public void setENABLEWITNESS2SIGNATURE(Boolean eNABLEWITNESS2SIGNATURE) {
        this.eNABLEWITNESS2SIGNATURE = eNABLEWITNESS2SIGNATURE;
    }

}
