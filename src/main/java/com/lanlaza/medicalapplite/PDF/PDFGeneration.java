/*
 * Builds a PDF report for a filled-in form with the iText (com.lowagie) API and writes it under
 * external storage. It then passes the file to AdvanceEncryptionStandard.encrypt and deletes the
 * plain file once that call reports success. createPDF lays out header fields from a JSON object,
 * each question with its reply, and optional signature images. convert_image_to_pdf instead places
 * one bitmap of a form below a title. Both methods reuse the same instance fields for the
 * document, stream and paths, so calls on one instance must not overlap; each returns true only
 * after encryption succeeds.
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

public class PDFGeneration {

    /**
     * Per-call working state: every call to either method reassigns these before use, so nothing
     * carries over between calls except the last values.
     */
    FileOutputStream fOut;
    Document doc;
    File dir;
    String path;
    /**
     * Appended directly to the external storage root, so it must carry its own leading separator;
     * being public and static, a change here affects every instance.
     */
    public static String pdfFilePath = FilePaths.normalPdfFilePath;
    String filePath;
    /**
     * Holds the current question's cleaned choice string while createPDF is in its loop; it is
     * overwritten for each choice question.
     */
    String ans = "";

    /**
     * Returns false if the folder cannot be made, a JSON key is missing, iText or file I/O fails,
     * or encryption fails or throws. It changes the caller's Question objects in place when it
     * blanks "null" replies. A null bitCus or bitRep only leaves out that signature block.
     */
    public boolean createPDF(String userName, String formName, JSONObject mData, Question[] mQuestions, Bitmap bitCus, Bitmap bitRep, String formType) {

        doc = new Document();

        try {

            // Create a directory on sd card
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Example: a storage root of /storage/emulated/0 plus a pdfFilePath of /forms gives
            // /storage/emulated/0/forms.
            path += pdfFilePath;
            dir = new File(path);

            // Short-circuit: mkdirs runs only when the folder is missing, and a failed create
            // returns false before any file is opened.
            if (dir.exists() || dir.mkdirs()) {
                // Create a file on sd card
                filePath = dir.getPath() + "/" + formName + ".pdf";
                Log.e("path", filePath);
                Log.e("PDFCreator", "PDF Path: " + filePath);
                // A FileNotFoundException here is an IOException, so it lands in the last catch
                // and the method returns false.
                fOut = new FileOutputStream(filePath);

                // Get Instant of a PdfWriter Object.
                PdfWriter.getInstance(doc, fOut);

                // Open a file.
                doc.open();

                // This single Font instance is passed to most body paragraphs and resized to 14
                // again and again below; each call sets the same size.
                Font font = new Font(Font.TIMES_ROMAN);

                //create paragraph with font properties
                Font font3 = new Font(Font.TIMES_ROMAN);
                font3.setSize(24);
                font3.setColor(0, 0, 128);
                font3.setStyle(Font.BOLD);

                Paragraph title = new Paragraph(userName + " Medical History Forms", font3);
                title.setAlignment(Paragraph.ALIGN_CENTER);
                doc.add(title);

                //create paragraph with font properties for survey title
                Font font4 = new Font(Font.TIMES_ROMAN);
                font4.setColor(0, 0, 128);
                font4.setSize(22);
                font4.setColor(0, 0, 128);
                // getString throws JSONException when SURVEY_TITLE is absent, which aborts the
                // whole report with false.
                Paragraph title2 = new Paragraph("Survey Title: " + mData.getString("SURVEY_TITLE"), font4);
                title2.setAlignment(Paragraph.ALIGN_CENTER);
                doc.add(title2);
                // One paragraph holding a single space serves as a blank line; the same instance
                // is added wherever a gap is needed.
                Paragraph p = new Paragraph(" ");
                doc.add(p);
                doc.add(p);

                Paragraph createdOn = new Paragraph("Form Created On:    " + mData.getString("created_on"), font);
                font.setSize(14);
                createdOn.setAlignment(Paragraph.ALIGN_RIGHT);
                createdOn.setFont(font);
                doc.add(createdOn);
                doc.add(p);
                doc.add(p);

                font.setSize(14);
                // Built without a font argument, so this line uses the Paragraph default rather
                // than font.
                Paragraph formTitle = new Paragraph("Title:               " + formType);
                formTitle.setAlignment(Paragraph.ALIGN_LEFT);
                doc.add(formTitle);

                font.setSize(14);
                Paragraph patientName = new Paragraph("Name:           " + mData.getString("patientFirstName") + " " + mData.getString("patientLastName"), font);
                patientName.setAlignment(Paragraph.ALIGN_LEFT);
                doc.add(patientName);

                Paragraph patientDob = new Paragraph("DOB:            " + mData.getString("patientDOB"), font);
                font.setSize(14);
                patientDob.setAlignment(Paragraph.ALIGN_LEFT);
                patientDob.setFont(font);
                doc.add(patientDob);

                Paragraph patientEmail = new Paragraph("Email:           " + mData.getString("patientEmail"), font);
                font.setSize(14);
                patientEmail.setAlignment(Paragraph.ALIGN_LEFT);
                patientEmail.setFont(font);
                doc.add(patientEmail);

                Paragraph patientPhone = new Paragraph("Phone:          " + mData.getString("patientPhone"), font);
                font.setSize(14);
                patientPhone.setAlignment(Paragraph.ALIGN_LEFT);
                patientPhone.setFont(font);
                doc.add(patientPhone);

                Paragraph patientPostCode = new Paragraph("Post Code:     " + mData.getString("patientZipPostal"), font);
                font.setSize(14);
                patientPostCode.setAlignment(Paragraph.ALIGN_LEFT);
                patientPostCode.setFont(font);
                doc.add(patientPostCode);

                Paragraph patientAddress = new Paragraph("Address:       " + mData.getString("patientAddress"), font);
                font.setSize(14);
                patientAddress.setAlignment(Paragraph.ALIGN_LEFT);
                patientAddress.setFont(font);
                doc.add(patientAddress);

                // blank line paragraph
                Paragraph p1 = new Paragraph(" ");
                doc.add(p1);
                doc.add(p1);

                //create paragraph with font properties
                Font font5 = new Font(Font.TIMES_ROMAN);
                font5.setSize(20);
                font5.setColor(30, 144, 255);
                font5.setStyle(Font.BOLD);

                Paragraph survey = new Paragraph("Survey", font5);
                survey.setAlignment(Paragraph.ALIGN_CENTER);
                survey.setFont(font5);
                doc.add(survey);

                doc.add(p1);

                // number is i+1 over the whole array, including types that print nothing. If
                // question 2 has some other type, the output runs Q:1 then Q:3.
                for (int i = 0; i < mQuestions.length; i++) {

                    if (mQuestions[i].getQuestion_Type_Name().equals("MULTIPLE_CHOICE_ONLY_ONE_ANSWER") ||
                            mQuestions[i].getQuestion_Type_Name().equals("MULTIPLE_CHOICE_MULTIPLE_ANSWERS")) {

                        int number = i+1;
                        // create question
                        Paragraph question = new Paragraph("Q:" + number + "  " + mQuestions[i].getQuestion_Label(), font);
                        question.setAlignment(Paragraph.ALIGN_LEFT);
                        doc.add(question);

                        // The three replacements turn stored "null" markers into spaces. For
                        // example, "A,null,B" matches ",null" and becomes "A ,B", leaving no null.
                        // "null,B" skips the first check and becomes " B". Each replace call
                        // changes every occurrence.
                        if (mQuestions[i].getReply_Choices_Selection().contains(",null")) {
                            mQuestions[i].setReply_Choices_Selection(mQuestions[i].getReply_Choices_Selection().replace(",null", " "));
                        }
                        if (mQuestions[i].getReply_Choices_Selection().contains("null,")) {
                            mQuestions[i].setReply_Choices_Selection(mQuestions[i].getReply_Choices_Selection().replace("null,", " "));
                        }
                        if (mQuestions[i].getReply_Choices_Selection().contains("null")) {
                            mQuestions[i].setReply_Choices_Selection(mQuestions[i].getReply_Choices_Selection().replace("null", " "));
                        }

                        ans = mQuestions[i].getReply_Choices_Selection();
                        // Splitting "A ,B" gives ["A ", "B"]. A string with no comma gives a
                        // one-item array holding the whole string.
                        String[] separated = ans.split(",");

                        // Multi-answer types print one "A:" line per comma-separated part, with a
                        // gap after each. Single-answer types print the whole cleaned string on
                        // one line.
                        if (mQuestions[i].getQuestion_Type_Name().equals("MULTIPLE_CHOICE_MULTIPLE_ANSWERS")) {
                            for (int j = 0; j < separated.length; j++) {
                                Paragraph ansThree = new Paragraph("A: " + separated[j], font);
                                font.setSize(14);
                                ansThree.setAlignment(Paragraph.ALIGN_LEFT);
                                ansThree.setFont(font);
                                doc.add(ansThree);
                                doc.add(p1);
                            }
                        } else {
                            Paragraph ansOne = new Paragraph("A: " + mQuestions[i].getReply_Choices_Selection(), font);
                            font.setSize(14);
                            ansOne.setAlignment(Paragraph.ALIGN_LEFT);
                            ansOne.setFont(font);
                            doc.add(ansOne);
                            doc.add(p1);
                        }
                    }
                    // The type checks are separate ifs, not else-ifs, but the names differ, so
                    // each question matches at most one block. Detail-box types print the choices
                    // and then the free-text reply indented below them.
                    if (mQuestions[i].getQuestion_Type_Name().equals("MULTIPLE_CHOICE_ONLY_ONE_ANSWER_WITH_DETAIL_BOX") ||
                            mQuestions[i].getQuestion_Type_Name().equals("MULTIPLE_CHOICE_MULTIPLE_ANSWERS_WITH_DETAIL_BOX")) {

                        int number = i+1;
                        Paragraph question = new Paragraph("Q:" + number + "  " + mQuestions[i].getQuestion_Label(), font);
                        question.setAlignment(Paragraph.ALIGN_LEFT);
                        doc.add(question);

                        if (mQuestions[i].getReply_Choices_Selection().contains(",null")) {
                            mQuestions[i].setReply_Choices_Selection(mQuestions[i].getReply_Choices_Selection().replace(",null", " "));
                        }
                        if (mQuestions[i].getReply_Choices_Selection().contains("null,")) {
                            mQuestions[i].setReply_Choices_Selection(mQuestions[i].getReply_Choices_Selection().replace("null,", " "));
                        }
                        if (mQuestions[i].getReply_Choices_Selection().contains("null")) {
                            mQuestions[i].setReply_Choices_Selection(mQuestions[i].getReply_Choices_Selection().replace("null", " "));
                        }

                        ans = mQuestions[i].getReply_Choices_Selection();
                        String[] separated = ans.split(",");

                        // Unlike the plain multi-answer block, no blank line follows each choice
                        // here; the only gap comes after the detail text.
                        if (mQuestions[i].getQuestion_Type_Name().equals("MULTIPLE_CHOICE_MULTIPLE_ANSWERS_WITH_DETAIL_BOX")) {
                            for (int j = 0; j < separated.length; j++) {
                                Paragraph ansThree = new Paragraph("A: " + separated[j], font);
                                font.setSize(14);
                                ansThree.setAlignment(Paragraph.ALIGN_LEFT);
                                ansThree.setFont(font);
                                doc.add(ansThree);

                            }
                        } else {
                            Paragraph ansOne = new Paragraph("A: " + mQuestions[i].getReply_Choices_Selection(), font);
                            font.setSize(14);
                            ansOne.setAlignment(Paragraph.ALIGN_LEFT);
                            ansOne.setFont(font);
                            doc.add(ansOne);
                        }
                        // A free-text reply that is only "null" (no answer) is blanked before
                        // printing; typed text such as "nulliparous" stays whole.
                        if (mQuestions[i].getReply_Text_Answer().equals("null"))
                            mQuestions[i].setReply_Text_Answer(mQuestions[i].getReply_Text_Answer().replace("null", " "));
                        Paragraph ansTwo = new Paragraph("     " + mQuestions[i].getReply_Text_Answer(), font);
                        font.setSize(14);
                        ansTwo.setAlignment(Paragraph.ALIGN_LEFT);
                        ansTwo.setFont(font);
                        doc.add(ansTwo);
                        doc.add(p1);
                    }

                    // Text-box types print only the free-text reply. An answer that is exactly
                    // "null" is blanked, while text that merely contains null is kept whole.
                    if (mQuestions[i].getQuestion_Type_Name().equals("SINGLE_TEXTBOX") ||
                            mQuestions[i].getQuestion_Type_Name().equals("MULTIPLE_TEXTBOXES")) {

                        // create question
                        int number = i+1;
                        Paragraph question = new Paragraph("Q:" + number + "  " + mQuestions[i].getQuestion_Label(), font);
                        question.setAlignment(Paragraph.ALIGN_LEFT);
                        doc.add(question);

                        if (mQuestions[i].getReply_Text_Answer().equals("null"))
                            mQuestions[i].setReply_Text_Answer(mQuestions[i].getReply_Text_Answer().replace("null", " "));
                        Paragraph ansTwo = new Paragraph("     " + mQuestions[i].getReply_Text_Answer(), font);
                        font.setSize(14);
                        ansTwo.setAlignment(Paragraph.ALIGN_LEFT);
                        ansTwo.setFont(font);
                        doc.add(ansTwo);
                        doc.add(p1);
                    }
                }

                // Nine blank lines push the signature blocks further down the page or onto the
                // next one.
                doc.add(p1);
                doc.add(p1);
                doc.add(p1);
                doc.add(p1);
                doc.add(p1);
                doc.add(p1);
                doc.add(p1);
                doc.add(p1);
                doc.add(p1);
                // The caption, a blank line and the image are added only when a customer bitmap
                // was given.
                if (bitCus != null) {
                    doc.add(p1);
                    doc.add(p1);
                    doc.add(p1);
                    Paragraph custSign = new Paragraph("Customer Signature", font);
                    font.setSize(14);
                    custSign.setAlignment(Paragraph.ALIGN_LEFT);
                    custSign.setFont(font);
                    doc.add(custSign);
                    doc.add(p1);
                    Bitmap bitmap = bitCus;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // The bitmap is encoded to PNG in memory so that Image.getInstance can read it
                    // from the byte array.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, stream);
                    byte[] byteArray = stream.toByteArray();

                    Image myImg = Image.getInstance(byteArray);
                    myImg.setAlignment(Image.LEFT);
                    doc.add(myImg);
                }

                doc.add(p1);
                doc.add(p1);
                doc.add(p1);
                // The representative block mirrors the customer block, with one more blank line
                // before its caption.
                if (bitRep != null) {
                    doc.add(p1);
                    doc.add(p1);
                    doc.add(p1);
                    doc.add(p1);
                    Paragraph repSign = new Paragraph("Representative Signature", font);
                    font.setSize(14);
                    repSign.setAlignment(Paragraph.ALIGN_LEFT);
                    repSign.setFont(font);
                    doc.add(repSign);
                    doc.add(p1);
                    Bitmap bitmap = bitRep;

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, stream);
                    byte[] byteArray = stream.toByteArray();
                    Image myImg = Image.getInstance(byteArray);
                    myImg.setAlignment(Image.LEFT);
                    doc.add(myImg);
                }

                    // Close the PDF file.
                doc.close();

                try {
                    // The PDF must already be closed here so that the file is complete when
                    // encrypt reads it. A false result returns false and keeps the plain file.
                    if(AdvanceEncryptionStandard.encrypt(formName, ".pdf", "")){
                        // The delete path uses FilePaths.normalPdfFilePath, not pdfFilePath and
                        // not the storage-root prefix held in filePath.
                        JUtil.deleteFileFromDevice(FilePaths.normalPdfFilePath + "/" + formName + ".pdf");
                        return true;
                    } else {
                        return false;
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    return false;
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                    return false;
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            else {
                return false;
            }
        } catch (JSONException je) {
            //Closing the PDF
            doc.close();
            // Reached when any mData.getString key is missing; the document is closed and the
            // method returns false.
            Log.e("PDFCreator", "DocumentException:" + je);
            return false;
        } catch (DocumentException de) {
            //Closing the PDF
            doc.close();
            Log.e("PDFCreator", "DocumentException:" + de);
            return false;
        } catch (IOException e) {
            //Closing the PDF
            doc.close();
            Log.e("PDFCreator", "ioException:" + e);
            return false;
        }

    }

    /**
     * Writes a one-page PDF of a title plus the form bitmap, then encrypts it as in createPDF.
     * Unlike createPDF, a failed encrypt falls through to the final return false rather than
     * returning inside the try.
     */
    public boolean convert_image_to_pdf(String userName, String formName, Bitmap form,  String formType){


        doc = new Document();

        try {

            // Create a directory on sd card
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
            path += pdfFilePath;
            // With a null form, the method returns false before any file is created.
            dir = new File(path);


            // A null form gives no file and false: a document with no pages cannot be closed.
            if (form != null && (dir.exists() || dir.mkdirs())) {
                // Create a file on sd card
                filePath = dir.getPath() + "/" + formName + ".pdf";
                Log.e("path", filePath);
                Log.e("PDFCreator", "PDF Path: " + filePath);
                fOut = new FileOutputStream(filePath);

                // Get Instant of a PdfWriter Object.
                PdfWriter.getInstance(doc, fOut);

                // Open a file.
                doc.open();

                if(form != null){
                    //create paragraph with font properties for user name
                    Font font2 = new Font(Font.TIMES_ROMAN);
                    font2.setSize(24);
                    font2.setColor(0, 0, 128);
                    font2.setStyle(Font.BOLD);
                    String formTitle = "";
                    // Only "MedicalForm" and "ConsentForm" get a title; any other formType,
                    // including null, leaves the title an empty string.
                    if("MedicalForm".equals(formType)){
                        formTitle = userName + " Medical History Forms";
                    } else if("ConsentForm".equals(formType)){
                        formTitle = userName + " Consent Forms";
                    }

                    Paragraph title = new Paragraph(formTitle, font2);
                    title.setAlignment(Paragraph.ALIGN_CENTER);
                    doc.add(title);

                    // blank line after the title
                    Paragraph p = new Paragraph(" ");
                    doc.add(p);
                    //and one more
                    doc.add(p);

                    Bitmap bitmap = form;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The quality argument of 50 has no effect on PNG output, so this gives the
                    // same bytes as the 100 used in createPDF.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50 /*ignored for PNG*/, stream);
                    byte[] byteArray = stream.toByteArray();

                    Image myImg = Image.getInstance(byteArray);
                    // Image.MIDDLE centres the form image, whereas the signature images in
                    // createPDF are aligned left.
                    myImg.setAlignment(Image.MIDDLE);
                    doc.add(myImg);
                }

                // Close the PDF file.
                doc.close();

                try {
                    // A false result or a caught crypto exception leaves this block without
                    // returning, so control reaches the final return false.
                    if(AdvanceEncryptionStandard.encrypt(formName, ".pdf", "")){
                        JUtil.deleteFileFromDevice(FilePaths.normalPdfFilePath + "/" + formName + ".pdf");
                        return true;
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            } else {
                return false;
            }

        } catch (DocumentException de) {
            //Closing the PDF
            doc.close();
            Log.e("PDFCreator", "DocumentException:" + de);
            return false;
        } catch (IOException e) {
            //Closing the PDF
            doc.close();
            Log.e("PDFCreator", "ioException:" + e);
            return false;
        }
        // Reached only after a file was written but encryption returned false or threw; the plain
        // PDF is then left in place.
        return false;
    }
}
