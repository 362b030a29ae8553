/*
 * Renders a consent form to a PDF under the external storage directory, then hands it to
 * AdvanceEncryptionStandard so that only an encrypted copy is kept. createPDF builds the document
 * from top to bottom: a title block, the form's creation date, personal details read from
 * jsonObject, the consent text, and then up to five optional signature bitmaps embedded as PNG
 * images. After the document is closed, the plain file is encrypted. On success it is deleted
 * through JUtil and true is returned; on the failures caught here, the plain file is deleted
 * directly and false is returned.
 */
package com.lanlaza.medicalapplite.PDF;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.lanlaza.medicalapplite.AdvanceEncryptionStandard;
import com.lanlaza.medicalapplite.FilePaths;
import com.lanlaza.medicalapplite.JUtil;
import com.lanlaza.medicalapplite.Models.Question;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFConsentFormGeneration {

    /**
     * path is rebuilt on every call; on a new instance, filePath stays null until the output
     * location is computed, and the cleanup at the end of createPDF checks it before deleting
     * anything.
     */
    String path = "", filePath;
    Document doc;
    File dir;
    FileOutputStream fOut;

    /**
     * Returns true only when the PDF was written and encrypted and the plain copy's deletion was
     * requested. A null bitmap just leaves out that signature block, but every jsonObject key read
     * below must exist or the whole form fails.
     */
    public boolean createPDF(String userName, String name, JSONObject jsonObject, Question[] questions, Bitmap cus, Bitmap rep, Bitmap witness1, Bitmap witness2, Bitmap guardian, String title) {

        doc = new Document();
        try {
            // Built from the external storage root plus FilePaths.normalPdfFilePath; the same
            // constant is used again when the plain file is deleted after encryption.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + FilePaths.normalPdfFilePath;
            dir = new File(path);
            if (!dir.exists()) {
                // If the folder is missing and cannot be created, the method returns false before
                // any file is opened, so there is nothing to clean up.
                if (!dir.mkdirs())
                    return false;
            }

            // The file name comes straight from name, so reusing a name overwrites the earlier
            // plain PDF at this path, because FileOutputStream truncates an existing file.
            filePath = dir.getPath() + "/" + name + ".pdf";
            Log.e("path", filePath);
            Log.e("PDFCreator", "PDF Path: " + filePath);
            fOut = new FileOutputStream(filePath);
            // The writer must be attached before doc.open(); content added to the Document is then
            // streamed through it into fOut.
            PdfWriter.getInstance(doc, fOut);
            //open the document
            doc.open();

            // paraFont is one mutable Font shared by most body paragraphs; it is set to size 14
            // below, and every later setSize call repeats 14, so its size does not change again.
            com.lowagie.text.Font paraFont = new com.lowagie.text.Font(com.lowagie.text.Font.TIMES_ROMAN);
            com.lowagie.text.Font paraFont3 = new com.lowagie.text.Font(com.lowagie.text.Font.TIMES_ROMAN);
            paraFont3.setSize(24);
            paraFont3.setColor(0, 0, 128);
            paraFont3.setStyle(Font.BOLD);

            Paragraph p2 = new Paragraph(userName+" "+"Consent Forms", paraFont3);
            p2.setAlignment(Paragraph.ALIGN_CENTER);
            doc.add(p2);

            com.lowagie.text.Font fontSurveyTitle = new com.lowagie.text.Font(com.lowagie.text.Font.TIMES_ROMAN);
            fontSurveyTitle.setColor(0,0,128);
            fontSurveyTitle.setSize(22);
            fontSurveyTitle.setColor(0,0,128);

            // getString throws JSONException when SURVEY_TITLE is absent, which abandons the form
            // and reaches the cleanup that deletes the partial file.
            Paragraph p3 = new Paragraph("Survey Title: "+jsonObject.getString("SURVEY_TITLE"), fontSurveyTitle);
            p3.setAlignment(Paragraph.ALIGN_CENTER);
            doc.add(p3);


            Paragraph para = new Paragraph(" ");
            doc.add(para);
            doc.add(para);
            Paragraph created_date = new Paragraph("Form Created On:    "+ jsonObject.getString("created_on"), paraFont);
            paraFont.setSize(14);
            created_date.setAlignment(Paragraph.ALIGN_RIGHT);
            created_date.setFont(paraFont);
            doc.add(created_date);


            doc.add(para);
            doc.add(para);

            paraFont.setSize(14);
            // Built without paraFont, so the title line uses the library's default font rather
            // than the 14-point body font.
            Paragraph titleCourtesy = new Paragraph("Title:               "+title);
            titleCourtesy.setAlignment(Paragraph.ALIGN_LEFT);
            doc.add(titleCourtesy);

            paraFont.setSize(14);
            // Keys such as User.FNAME are read as literal top-level names that contain a dot;
            // org.json does not treat the dot as a path into a nested object.
            Paragraph iname = new Paragraph("Name:           " + jsonObject.getString("User.FNAME") + " " + jsonObject.getString("User.LNAME"), paraFont);
            iname.setAlignment(Paragraph.ALIGN_LEFT);
            doc.add(iname);

            Paragraph dob = new Paragraph("DOB:            " + jsonObject.getString("User.DOB"), paraFont);
            paraFont.setSize(14);
            dob.setAlignment(Paragraph.ALIGN_LEFT);
            dob.setFont(paraFont);
            doc.add(dob);


            Paragraph email = new Paragraph("Email:           " + jsonObject.getString("User.EMAIL"), paraFont);
            paraFont.setSize(14);
            email.setAlignment(Paragraph.ALIGN_LEFT);
            email.setFont(paraFont);
            doc.add(email);


            Paragraph phone = new Paragraph("Phone:          " + jsonObject.getString("User.PRIMARY_PHONE"), paraFont);
            paraFont.setSize(14);
            phone.setAlignment(Paragraph.ALIGN_LEFT);
            phone.setFont(paraFont);
            doc.add(phone);

            Paragraph zipcode = new Paragraph("Zip Code:     " + jsonObject.getString("User.ZIP_POSTAL"), paraFont);
            paraFont.setSize(14);
            zipcode.setAlignment(Paragraph.ALIGN_LEFT);
            zipcode.setFont(paraFont);
            doc.add(zipcode);

            Paragraph address = new Paragraph("Address:       " + jsonObject.getString("User.ADDRESS1"), paraFont);
            paraFont.setSize(14);
            address.setAlignment(Paragraph.ALIGN_LEFT);
            address.setFont(paraFont);
            doc.add(address);


            doc.add(para);
            doc.add(para);


            com.lowagie.text.Font paraFont_TIMES_ROMAN = new com.lowagie.text.Font(com.lowagie.text.Font.TIMES_ROMAN);
            paraFont_TIMES_ROMAN.setSize(20);
            paraFont_TIMES_ROMAN.setColor(30, 144, 255);
            paraFont_TIMES_ROMAN.setStyle(Font.BOLD);
            Paragraph survey = new Paragraph("Survey", paraFont_TIMES_ROMAN);
            survey.setAlignment(Paragraph.ALIGN_CENTER);
            survey.setFont(paraFont_TIMES_ROMAN);
            doc.add(survey);
            doc.add(para);


            Paragraph consentText = new Paragraph(jsonObject.getString("CONSENT_TEXT"), paraFont);
            consentText.setAlignment(Paragraph.ALIGN_CENTER);
            doc.add(consentText);

            // The same blank paragraph is added repeatedly as vertical spacing; these nine blank
            // lines separate the consent text from the first signature area.
            doc.add(para);
            doc.add(para);
            doc.add(para);
            doc.add(para);
            doc.add(para);
            doc.add(para);
            doc.add(para);
            doc.add(para);
            doc.add(para);

            // Each signature block follows one pattern: blank lines, a label, one more blank line,
            // then the bitmap. A null bitmap skips its block, but the three blank lines after each
            // of the first four blocks are still added. With no signatures at all, 9 + 12 = 21
            // blank lines follow the consent text.
            if (cus != null) {
                doc.add(para);
                doc.add(para);
                doc.add(para);
                Paragraph patient_sign = new Paragraph("Customer Signature", paraFont);
                paraFont.setSize(14);
                patient_sign.setAlignment(Paragraph.ALIGN_LEFT);
                patient_sign.setFont(paraFont);
                doc.add(patient_sign);


                doc.add(para);
                Bitmap bitmap = cus;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the compressor ignores the quality value 100; the whole
                // bitmap is encoded into bytes in memory.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // Image.getInstance works out the format from the PNG bytes, so the stream must be
                // fully written before toByteArray is called, as it is on the line above.
                Image myImg = Image.getInstance(stream.toByteArray());
                myImg.setAlignment(Image.LEFT);
                doc.add(myImg);


            }

            doc.add(para);
            doc.add(para);
            doc.add(para);

            if (rep != null) {
                doc.add(para);
                doc.add(para);
                doc.add(para);
                doc.add(para);
                Paragraph patient_sign = new Paragraph("Representative Signature", paraFont);
                paraFont.setSize(14);
                patient_sign.setAlignment(Paragraph.ALIGN_LEFT);
                patient_sign.setFont(paraFont);
                doc.add(patient_sign);
                doc.add(para);
                Bitmap bitmap = rep;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image myImg = Image.getInstance(stream.toByteArray());
                myImg.setAlignment(Image.LEFT);
                doc.add(myImg);
            }

            doc.add(para);
            doc.add(para);
            doc.add(para);

            if (witness1 != null) {
                doc.add(para);
                doc.add(para);
                doc.add(para);
                doc.add(para);
                Paragraph patient_sign = new Paragraph("Witness1 Signature", paraFont);
                paraFont.setSize(14);
                patient_sign.setAlignment(Paragraph.ALIGN_LEFT);
                patient_sign.setFont(paraFont);
                doc.add(patient_sign);
                doc.add(para);
                Bitmap bitmap = witness1;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image myImg = Image.getInstance(stream.toByteArray());
                myImg.setAlignment(Image.LEFT);
                doc.add(myImg);
            }

            doc.add(para);
            doc.add(para);
            doc.add(para);

            if (witness2 != null) {
                doc.add(para);
                doc.add(para);
                doc.add(para);
                doc.add(para);
                Paragraph patient_sign = new Paragraph("Witness2 Signature", paraFont);
                paraFont.setSize(14);
                patient_sign.setAlignment(Paragraph.ALIGN_LEFT);
                patient_sign.setFont(paraFont);
                doc.add(patient_sign);
                doc.add(para);
                Bitmap bitmap = witness2;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image myImg = Image.getInstance(stream.toByteArray());
                myImg.setAlignment(Image.LEFT);
                doc.add(myImg);
            }

            doc.add(para);
            doc.add(para);
            doc.add(para);

            if (guardian != null) {
                doc.add(para);
                doc.add(para);
                doc.add(para);
                doc.add(para);
                Paragraph patient_sign = new Paragraph("Guardian Signature", paraFont);
                paraFont.setSize(14);
                patient_sign.setAlignment(Paragraph.ALIGN_LEFT);
                patient_sign.setFont(paraFont);
                doc.add(patient_sign);
                doc.add(para);
                Bitmap bitmap = guardian;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image myImg = Image.getInstance(stream.toByteArray());
                myImg.setAlignment(Image.LEFT);
                doc.add(myImg);
            }

            //close the document
            doc.close();
            // Encryption is attempted only after the document has been closed and fully written;
            // encrypt receives just the file name and extension, not the document or the stream.
            try {
                // Keep only the encrypted copy once encryption succeeds
                if (AdvanceEncryptionStandard.encrypt(name, ".pdf", ""))
                {
                   // On success the plain file is removed and true is returned at once, which
                   // skips the cleanup at the end of the method.
                   JUtil.deleteFileFromDevice(FilePaths.normalPdfFilePath+"/"+name+".pdf");
                    return true;
                }
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            } catch (NoSuchPaddingException e2) {
                e2.printStackTrace();
            } catch (InvalidKeyException e3) {
                e3.printStackTrace();
            }

        } catch (JSONException je) {
            // Closing here ends the document after a failure part-way through; the partial file is
            // then removed by the cleanup below.
            doc.close();
            Log.e("PDFCreator", "DocumentException:" + je);
        } catch (DocumentException de) {
            doc.close();
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (IOException e) {
            doc.close();
            Log.e("PDFCreator", "ioException:" + e);
        }
        // Runs after every caught failure and whenever encryption returns false, so the plain PDF
        // is deleted when encryption does not succeed; a failed delete is only logged, and the
        // method still returns false.
        if (filePath != null) {
            File plainFile = new File(filePath);
            if (plainFile.exists() && !plainFile.delete()) {
                Log.e("PDFCreator", "Could not delete PDF: " + filePath);
            }
        }
        // Reached whenever encryption did not succeed or a caught exception ended the build early.
        return false;
    }

}
