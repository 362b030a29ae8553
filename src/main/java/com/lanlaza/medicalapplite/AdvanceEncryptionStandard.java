package com.lanlaza.medicalapplite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the form PDFs. The file read is name + inSuffix; the file written has the same name,
 * with outSuffix added when it does not already end with it. So encrypt(name, ".pdf", "") turns
 * normalPdfFilePath/name.pdf into encryptedPdfFilePath/name.pdf, and decrypt("name.pdf", "", ".pdf")
 * turns that into decryptedPdfFilePath/name.pdf. The source file is left for the caller to delete.
 */
public class AdvanceEncryptionStandard {

    private static final byte[] KEY = "lanlaza-medical!".getBytes(StandardCharsets.UTF_8);

    public static boolean encrypt(String name, String inSuffix, String outSuffix)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        return crypt(Cipher.ENCRYPT_MODE, FilePaths.normalPdfFilePath, FilePaths.encryptedPdfFilePath, name, inSuffix, outSuffix);
    }

    public static boolean decrypt(String name, String inSuffix, String outSuffix)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        return crypt(Cipher.DECRYPT_MODE, FilePaths.encryptedPdfFilePath, FilePaths.decryptedPdfFilePath, name, inSuffix, outSuffix);
    }

    private static boolean crypt(int mode, String fromDir, String toDir, String name, String inSuffix, String outSuffix)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        String inName = name + inSuffix;
        File source = new File(JUtil.root() + fromDir, inName);
        File dir = new File(JUtil.root() + toDir);
        if (!source.exists() || (!dir.exists() && !dir.mkdirs()))
            return false;
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        File target = new File(dir, inName.endsWith(outSuffix) ? inName : inName + outSuffix);
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new CipherOutputStream(new FileOutputStream(target), cipher)) {
            JUtil.copy(in, out);
        }
        return true;
    }
}
