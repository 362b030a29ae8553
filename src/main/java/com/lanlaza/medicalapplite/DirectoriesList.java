/*
 * Lists the subfolders of one SMB shared folder, using NTLM credentials with an empty domain.
 */
package com.lanlaza.medicalapplite;

import android.util.Log;

import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

public class DirectoriesList {

    /**
     * The folders inside the shared folder, or null when it cannot be listed.
     */
    public SmbFile[] getDirectoriesList(String userName, String password, String ip, String folderName) {
        try {
            return new SmbFile("smb://" + ip + "/" + folderName + "/", new NtlmPasswordAuthentication("", userName, password))
                    .listFiles(new SmbFileFilter() {
                        @Override
                        public boolean accept(SmbFile file) throws SmbException {
                            // Keeps directories only. An SmbException from this check leaves
                            // listFiles and reaches the catch, which returns null.
                            return file.isDirectory();
                        }
                    });
        } catch (MalformedURLException | SmbException e) {
            Log.e("DirectoriesList", "getDirectoriesList: " + e);
            return null;
        }
    }
}
