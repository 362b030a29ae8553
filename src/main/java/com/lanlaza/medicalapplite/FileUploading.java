/*
 * Wraps jcifs SMB calls that use NTLM credentials with an empty domain. isFolderExists saves the
 * server and credentials in fields that getSharedFoldersList reuses, so it has to run first.
 * uploadFileToSharedFolder takes its own arguments and streams one decrypted PDF to a share.
 */
package com.lanlaza.medicalapplite;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

/**
 * Copies files to a shared folder over SMB. getSharedFoldersList lists the shares of the server
 * last checked with isFolderExists.
 */
public class FileUploading {

    /**
     * All null until isFolderExists runs; until then getSharedFoldersList returns null.
     */
    private String ip, userName, password;

    public boolean isFolderExists(String ip, String folderName, String userName, String password) throws IOException {
        this.ip = ip;
        this.userName = userName;
        this.password = password;
        return new SmbFile("smb://" + ip + "/" + folderName + "/", new NtlmPasswordAuthentication("", userName, password)).exists();
    }

    public List<String> getSharedFoldersList() {
        if (ip == null)
            return null;
        try {
            List<String> folders = new ArrayList<>();
            // A URL with the server only, and no folder, lists the server's shares.
            for (String name : new SmbFile("smb://" + ip + "/", new NtlmPasswordAuthentication("", userName, password)).list()) {
                // Removes every "/" from each name, so "Docs/" becomes "Docs".
                folders.add(name.replace("/", ""));
            }
            return folders;
        } catch (IOException e) {
            Log.e("FileUploading", "getSharedFoldersList: " + e);
            return null;
        }
    }

    /**
     * Copies decryptedPdfFilePath/fileName to the shared folder under the same name.
     */
    public boolean uploadFileToSharedFolder(String fileName, String password, String userName, String ipOrComputerName, String sharedFolderName) throws IOException {
        // Takes password before userName, the reverse of isFolderExists.
        File file = new File(JUtil.root() + FilePaths.decryptedPdfFilePath, fileName);
        SmbFile remote = new SmbFile("smb://" + ipOrComputerName + "/" + sharedFolderName + "/" + fileName,
                new NtlmPasswordAuthentication("", userName, password));
        // Errors while opening or copying are thrown to the caller, so a true return only means
        // the whole copy finished.
        try (InputStream in = new FileInputStream(file); OutputStream out = new SmbFileOutputStream(remote)) {
            JUtil.copy(in, out);
        }
        return true;
    }
}
