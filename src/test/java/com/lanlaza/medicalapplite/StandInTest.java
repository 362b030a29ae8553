/*
 * Calls WebApiCaller and FileUploading directly, with no screen, to check the sign-in reply and a
 * PDF copied byte for byte to the shared folder.
 */
package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class StandInTest extends AppTest {

    @Test
    public void signInThroughWebApiCaller() throws Exception {
        JSONObject ok = new WebApiCaller().Login("doctor", "secret1");
        assertEquals("1", ok.getString("STATUS"));
        assertEquals("1", ok.getString("USER_ID"));
        assertEquals("0", new WebApiCaller().Login("doctor", "wrong").getString("STATUS"));
    }

    @Test
    public void fileUploadingCopiesToTheShare() throws Exception {
        File dir = new File(JUtil.root() + FilePaths.decryptedPdfFilePath);
        dir.mkdirs();
        // The nanoTime suffix gives each run its own file name, so a file left by an earlier run
        // cannot make the byte check pass.
        String name = "upload-" + System.nanoTime() + ".pdf";
        byte[] body = "%PDF-1.4 test".getBytes();
        Files.write(new File(dir, name).toPath(), body);
        FileUploading uploading = new FileUploading();
        assertTrue(uploading.isFolderExists(SHARE_IP, SHARE_FOLDER, SHARE_USER, SHARE_PASSWORD));
        assertTrue(uploading.uploadFileToSharedFolder(name, SHARE_PASSWORD, SHARE_USER, SHARE_IP, SHARE_FOLDER));
        assertArrayEquals(body, Files.readAllBytes(new File(SHARE_DIR, name).toPath()));
        // A wrong password may give false or throw SmbAuthException, and either counts as refused,
        // so the exception is ignored.
        try {
            assertFalse(uploading.isFolderExists(SHARE_IP, SHARE_FOLDER, SHARE_USER, "wrong"));
        } catch (jcifs.smb.SmbAuthException refused) {
        }
    }
}
