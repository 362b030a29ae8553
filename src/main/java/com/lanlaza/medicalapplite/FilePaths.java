/*
 * Folder constants that callers join to JUtil.root(), as in root() + normalPdfFilePath.
 */
package com.lanlaza.medicalapplite;

/**
 * Folders relative to the external storage root; each starts with "/".
 */
public class FilePaths {

    /**
     * AdvanceEncryptionStandard encrypts PDFs from here into EncryptedPDF and decrypts them into
     * DecryptedPDF.
     */
    public static final String normalPdfFilePath = "/MedicalApplication/PDF";
    public static final String encryptedPdfFilePath = "/MedicalApplication/EncryptedPDF";
    public static final String decryptedPdfFilePath = "/MedicalApplication/DecryptedPDF";
    public static final String encryptedImageFilePath = "/MedicalApplication/EncryptedImages";
    public static final String formTemplateFilePath = "/MedicalApplication/Forms";
}
