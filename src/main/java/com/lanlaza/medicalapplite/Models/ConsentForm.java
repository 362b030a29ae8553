/*
 * Holds one consent form's settings as a mutable bean: a numeric id, the form's name and texts,
 * the requester's details, witness and guardian names, and flags that say which signatures are
 * enabled. Each field is private and read or replaced only through its own get/set pair. There is
 * no constructor beyond Java's default, so a new instance has every field null and is filled one
 * setter at a time. All fields use boxed Integer, String and Boolean, so null stays a separate
 * state from 0, an empty string or false.
 */
package com.lanlaza.medicalapplite.Models;

public class ConsentForm {

        /**
         * Boxed Integer, so an unset id reads back as null rather than 0. Two ids compared with ==
         * compare references, which can differ for equal values outside Integer's small cached
         * range, so equals is the test for equal ids.
         */
        private Integer cONSENTFORMID;
        private String fORMNAME;
        private String cONSENTTEXT;
        private String aGREEMENTTEXT;
        private String rEQUESTERTERM;
        private String pROVIDERTERM;
        private String rEQUESTERFNAME;
        private String rEQUESTERLNAME;
        private String rEQUESTEREMAIL;
        /**
         * Each signature flag is a Boolean rather than a boolean, so it can be null. A test such
         * as if (form.getENABLEREQUESTERSIGNATURE()) unboxes the value and throws
         * NullPointerException when the flag was never set.
         */
        private Boolean eNABLEREQUESTERSIGNATURE;
        private Boolean eNABLEPROVIDERSIGNATURE;
        /**
         * Witness and guardian names are stored apart from their ENABLE flags, and nothing here
         * ties them together. A name may be set while its flag is false or null, and a flag may be
         * true with no name.
         */
        private String wITNESS1NAME;
        private String wITNESS2NAME;
        private Boolean eNABLEWITNESS1SIGNATURE;
        private Boolean eNABLEWITNESS2SIGNATURE;
        private String gUARDIANNAME;
        private Boolean eNABLEGUARDIANSIGNATURE;

        /**
         * Each getter returns the field exactly as stored, with no default substituted. Each
         * setter overwrites its field without any check, so null, empty or repeated values pass
         * through unchanged.
         */
        public Integer getCONSENTFORMID() {
            return cONSENTFORMID;
        }

        public void setCONSENTFORMID(Integer cONSENTFORMID) {
            this.cONSENTFORMID = cONSENTFORMID;
        }

        public String getFORMNAME() {
            return fORMNAME;
        }

        public void setFORMNAME(String fORMNAME) {
            this.fORMNAME = fORMNAME;
        }

        public String getCONSENTTEXT() {
            return cONSENTTEXT;
        }

        public void setCONSENTTEXT(String cONSENTTEXT) {
            this.cONSENTTEXT = cONSENTTEXT;
        }

        public String getAGREEMENTTEXT() {
            return aGREEMENTTEXT;
        }

        public void setAGREEMENTTEXT(String aGREEMENTTEXT) {
            this.aGREEMENTTEXT = aGREEMENTTEXT;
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

        public String getREQUESTERFNAME() {
            return rEQUESTERFNAME;
        }

        public void setREQUESTERFNAME(String rEQUESTERFNAME) {
            this.rEQUESTERFNAME = rEQUESTERFNAME;
        }

        public String getREQUESTERLNAME() {
            return rEQUESTERLNAME;
        }

        public void setREQUESTERLNAME(String rEQUESTERLNAME) {
            this.rEQUESTERLNAME = rEQUESTERLNAME;
        }

        public String getREQUESTEREMAIL() {
            return rEQUESTEREMAIL;
        }

        public void setREQUESTEREMAIL(String rEQUESTEREMAIL) {
            this.rEQUESTEREMAIL = rEQUESTEREMAIL;
        }

        /**
         * Returns null, not false, when the flag was never set, so callers that need a plain
         * boolean must decide what null means.
         */
        public Boolean getENABLEREQUESTERSIGNATURE() {
            return eNABLEREQUESTERSIGNATURE;
        }

        public void setENABLEREQUESTERSIGNATURE(Boolean eNABLEREQUESTERSIGNATURE) {
            this.eNABLEREQUESTERSIGNATURE = eNABLEREQUESTERSIGNATURE;
        }

        public Boolean getENABLEPROVIDERSIGNATURE() {
            return eNABLEPROVIDERSIGNATURE;
        }

        public void setENABLEPROVIDERSIGNATURE(Boolean eNABLEPROVIDERSIGNATURE) {
            this.eNABLEPROVIDERSIGNATURE = eNABLEPROVIDERSIGNATURE;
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

        public Boolean getENABLEWITNESS1SIGNATURE() {
            return eNABLEWITNESS1SIGNATURE;
        }

        public void setENABLEWITNESS1SIGNATURE(Boolean eNABLEWITNESS1SIGNATURE) {
            this.eNABLEWITNESS1SIGNATURE = eNABLEWITNESS1SIGNATURE;
        }

        public Boolean getENABLEWITNESS2SIGNATURE() {
            return eNABLEWITNESS2SIGNATURE;
        }

        public void setENABLEWITNESS2SIGNATURE(Boolean eNABLEWITNESS2SIGNATURE) {
            this.eNABLEWITNESS2SIGNATURE = eNABLEWITNESS2SIGNATURE;
        }

        public String getGUARDIANNAME() {
            return gUARDIANNAME;
        }

        public void setGUARDIANNAME(String gUARDIANNAME) {
            this.gUARDIANNAME = gUARDIANNAME;
        }

        public Boolean getENABLEGUARDIANSIGNATURE() {
            return eNABLEGUARDIANSIGNATURE;
        }

        public void setENABLEGUARDIANSIGNATURE(Boolean eNABLEGUARDIANSIGNATURE) {
            this.eNABLEGUARDIANSIGNATURE = eNABLEGUARDIANSIGNATURE;
        }

    }
