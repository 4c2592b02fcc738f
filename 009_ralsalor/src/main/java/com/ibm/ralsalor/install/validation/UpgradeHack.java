/*
 * Given an installed profile and the version being replaced, picks a per-release table of files
 * and writes each packaged copy under RalsalorServer/install at the install location. It then
 * either overwrites RalsalorServer/post-install.xml with a packaged copy chosen by the version's
 * qualifier prefix or, when no copy is chosen, rewrites the installed file without its two delete
 * lines. All resources come from MainValidator's class loader, and missing ones are skipped.
 * fixOldVersion is the package-private entry point; the private methods are the steps it drives,
 * in that order.
 */
package com.ibm.ralsalor.install.validation;

import com.ibm.cic.agent.core.api.IProfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import org.osgi.framework.Version;

/**
 * This class restores the post-install.xml and ancillary files of older
 * installed versions before an upgrade.
 */
public class UpgradeHack {

    /**
     * Override the post-install.xml and ancillary files
     */
    static void fixOldVersion(IProfile iProfile, Version oldVersion) throws IOException {
        // The profile's install location is the base directory for every target path written
        // below.
        String installDir             = iProfile.getInstallLocation();
        restoreOldFiles(installDir, oldVersion);
    }
    
    /**
     * Each entry is a path under RalsalorServer/install followed by a ';' suffix. The whole
     * entry, suffix included, names the resource under old-files/, and the suffix is dropped from
     * the target path.
     */
    private static String[] old_files_5_0_0_0 = {
        "binreplace.linux-x86.bin;1",
        "derby.jar;1",
        "gid.c;1", "gid.linux-x86.bin;1",
        "gidwrapper.c;1", "gidwrapper.linux-x86.bin;1",
        "liberty-template-server.xml;1",
        "sid-name.exe;1",
        "ralsalor-conf/authenticationConfig-tomcat.xml;1",
        "ralsalor-conf/authenticationConfig-was.xml;1",
        "ralsalor-conf/ralsalor.properties;1"
    };

    /**
     * Selected for one micro-0 qualifier and, through the alias below, for another; beside the
     * first list it covers more platform binaries and takes revision 2 of
     * gidwrapper.linux-x86.bin.
     */
    private static String[] old_files_5_0_0_1 = {
        "binreplace.aix-ppc.bin;1",
        "binreplace.hpux-hppa.bin;1",
        "binreplace.linux-ppc.bin;1",
        "binreplace.linux-s390.bin;1",
        "binreplace.linux-x86.bin;1",
        "binreplace.solaris-sparc.bin;1",
        "binreplace.solaris-x86.bin;1",
        "derby.jar;1",
        "gid.aix-ppc.bin;1",
        "gid.c;1", 
        "gid.hpux-hppa.bin;1", 
        "gid.linux-ppc.bin;1", 
        "gid.linux-s390.bin;1", 
        "gid.linux-x86.bin;1",
        "gid.solaris-sparc.bin;1", 
        "gid.solaris-x86.bin;1",
        "gidwrapper.aix-ppc.bin;1",
        "gidwrapper.c;1", 
        "gidwrapper.hpux-hppa.bin;1",
        "gidwrapper.linux-ppc.bin;1",
        "gidwrapper.linux-s390.bin;1",
        "gidwrapper.linux-x86.bin;2",
        "gidwrapper.solaris-sparc.bin;1",
        "gidwrapper.solaris-x86.bin;1",
        "liberty-template-server.xml;1",
        "sid-name.exe;1",
        "ralsalor-conf/authenticationConfig-tomcat.xml;1",
        "ralsalor-conf/authenticationConfig-was.xml;1",
        "ralsalor-conf/ralsalor.properties;1"
    };

    /**
     * The same array object as old_files_5_0_0_1, so both builds restore identical files and
     * editing that list changes both.
     */
    private static String[] old_files_5_0_0_2 = old_files_5_0_0_1;

    /**
     * Extends the previous list with was-install.py and ralsalor-conf/login.html.
     */
    private static String[] old_files_5_0_0_3 = {
        "binreplace.aix-ppc.bin;1",
        "binreplace.hpux-hppa.bin;1",
        "binreplace.linux-ppc.bin;1",
        "binreplace.linux-s390.bin;1",
        "binreplace.linux-x86.bin;1",
        "binreplace.solaris-sparc.bin;1",
        "binreplace.solaris-x86.bin;1",
        "derby.jar;1",
        "gid.aix-ppc.bin;1",
        "gid.c;1", 
        "gid.hpux-hppa.bin;1", 
        "gid.linux-ppc.bin;1", 
        "gid.linux-s390.bin;1", 
        "gid.linux-x86.bin;1",
        "gid.solaris-sparc.bin;1", 
        "gid.solaris-x86.bin;1",
        "gidwrapper.aix-ppc.bin;1",
        "gidwrapper.c;1", 
        "gidwrapper.hpux-hppa.bin;1",
        "gidwrapper.linux-ppc.bin;1",
        "gidwrapper.linux-s390.bin;1",
        "gidwrapper.linux-x86.bin;2",
        "gidwrapper.solaris-sparc.bin;1",
        "gidwrapper.solaris-x86.bin;1",
        "liberty-template-server.xml;1",
        "sid-name.exe;1",
        "was-install.py;1",
        "ralsalor-conf/authenticationConfig-tomcat.xml;1",
        "ralsalor-conf/authenticationConfig-was.xml;1",
        "ralsalor-conf/login.html;1",
        "ralsalor-conf/ralsalor.properties;1"
    };

    /**
     * Used for every micro-5 version whatever its qualifier; adds tools, report templates and
     * shortcuts, and moves several entries to revision 2 resources.
     */
    private static String[] old_files_5_0_5_0 = {
        "appcenter-tools/dbconvertertool.bat;1",
        "appcenter-tools/dbconvertertool.sh;1",
        "binreplace.aix-ppc.bin;1",
        "binreplace.hpux-hppa.bin;1",
        "binreplace.linux-ppc.bin;1",
        "binreplace.linux-s390.bin;1",
        "binreplace.linux-x86.bin;1",
        "binreplace.macosx-x86_64.bin;1",
        "binreplace.solaris-sparc.bin;1",
        "binreplace.solaris-x86.bin;1",
        "commons-codec-1.5.jar;1",
        "derby.jar;2",
        "gid.aix-ppc.bin;1",
        "gid.c;1", 
        "gid.hpux-hppa.bin;1", 
        "gid.linux-ppc.bin;1", 
        "gid.linux-s390.bin;1", 
        "gid.linux-x86.bin;1",
        "gid.macosx-x86_64.bin;1",
        "gid.solaris-sparc.bin;1", 
        "gid.solaris-x86.bin;1",
        "gidwrapper.aix-ppc.bin;1",
        "gidwrapper.c;1", 
        "gidwrapper.hpux-hppa.bin;1",
        "gidwrapper.linux-ppc.bin;1",
        "gidwrapper.linux-s390.bin;1",
        "gidwrapper.linux-x86.bin;2",
        "gidwrapper.macosx-x86_64.bin;1",
        "gidwrapper.solaris-sparc.bin;1",
        "gidwrapper.solaris-x86.bin;1",
        "liberty-template-server.xml;2",
        "report-templates/report_active_users.rptdesign;1",
        "report-templates/report_daily_hits.rptdesign;1",
        "report-templates/report_daily_visits.rptdesign;1",
        "report-templates/report_environment_usage.rptdesign;1",
        "report-templates/report_license_total_device_count.rptdesign;1",
        "report-templates/report_new_devices.rptdesign;1",
        "report-templates/report_notification_messages_per_day.rptdesign;1",
        "report-templates/report_notification_messages_per_source.rptdesign;1",
        "shortcuts/open-url.sh;1",
        "shortcuts/open-url.url;1",
        "shortcuts/server.bat;1",
        "shortcuts/server.sh;1",
        "sid-name.exe;2",
        "was-install.py;2",
        "ralsalor-conf/authenticationConfig-tomcat.xml;2",
        "ralsalor-conf/authenticationConfig-was.xml;2",
        "ralsalor-conf/login.html;2",
        "ralsalor-conf/ralsalor.properties;1"
    };

    /**
     * Used for every micro-6 version; mostly later revisions of the micro-5 set plus
     * report-templates/wlreport.properties, with no was-install.py entry.
     */
    private static String[] old_files_5_0_6_0 = {
        "appcenter-tools/dbconvertertool.bat;2",
        "appcenter-tools/dbconvertertool.sh;2",
        "binreplace.aix-ppc.bin;1",
        "binreplace.hpux-hppa.bin;1",
        "binreplace.linux-ppc.bin;1",
        "binreplace.linux-s390.bin;1",
        "binreplace.linux-x86.bin;1",
        "binreplace.macosx-x86_64.bin;1",
        "binreplace.solaris-sparc.bin;1",
        "binreplace.solaris-x86.bin;1",
        "commons-codec-1.5.jar;1",
        "derby.jar;2",
        "gid.aix-ppc.bin;1",
        "gid.c;2", 
        "gid.hpux-hppa.bin;1", 
        "gid.linux-ppc.bin;1", 
        "gid.linux-s390.bin;1", 
        "gid.linux-x86.bin;1",
        "gid.macosx-x86_64.bin;1",
        "gid.solaris-sparc.bin;1", 
        "gid.solaris-x86.bin;1",
        "gidwrapper.aix-ppc.bin;1",
        "gidwrapper.c;2", 
        "gidwrapper.hpux-hppa.bin;1",
        "gidwrapper.linux-ppc.bin;1",
        "gidwrapper.linux-s390.bin;1",
        "gidwrapper.linux-x86.bin;2",
        "gidwrapper.macosx-x86_64.bin;1",
        "gidwrapper.solaris-sparc.bin;1",
        "gidwrapper.solaris-x86.bin;1",
        "liberty-template-server.xml;3",
        "report-templates/report_active_users.rptdesign;2",
        "report-templates/report_daily_hits.rptdesign;2",
        "report-templates/report_daily_visits.rptdesign;2",
        "report-templates/report_environment_usage.rptdesign;2",
        "report-templates/report_license_total_device_count.rptdesign;2",
        "report-templates/report_new_devices.rptdesign;2",
        "report-templates/report_notification_messages_per_day.rptdesign;2",
        "report-templates/report_notification_messages_per_source.rptdesign;2",
        "report-templates/wlreport.properties;1",
        "shortcuts/open-url.sh;2",
        "shortcuts/open-url.url;2",
        "shortcuts/server.bat;2",
        "shortcuts/server.sh;2",
        "sid-name.exe;2",
        "ralsalor-conf/authenticationConfig-tomcat.xml;3",
        "ralsalor-conf/authenticationConfig-was.xml;3",
        "ralsalor-conf/login.html;3",
        "ralsalor-conf/ralsalor.properties;1"
    };

    /**
     * Restore the original versions of files that may have been clobbered 
     *  by an incorrect upgrade
     */
    private static void restoreOldFiles(String installDir, Version version) throws IOException {
        // Both stay null unless a known version matches; old_files picks the install files and
        // upgraded_postinstall the replacement post-install.xml.
        String[] old_files = (String[]) null;
        String upgraded_postinstall = null;
        
        // Only major 5, minor 0 is matched; a null or any other version restores no files and
        // falls through to the in-place post-install.xml rewrite.
        if (version != null && version.getMajor() == 5 && version.getMinor() == 0) {
            int fv = version.getMicro();
            // For micro 0 the qualifier prefix chooses both the file list and the post-install.xml
            // copy, and an unmatched qualifier leaves both null.
            if (fv == 0) {
                if (version.getQualifier().startsWith("20120608")) {
                    old_files = old_files_5_0_0_0;
                    upgraded_postinstall = "5.0.0.0/post-install.xml";
                } else if (version.getQualifier().startsWith("20120621")) {
                    old_files = old_files_5_0_0_1;
                    upgraded_postinstall = "5.0.0.1/post-install.xml";
                } else if (version.getQualifier().startsWith("20120712")) {
                    old_files = old_files_5_0_0_2;
                    upgraded_postinstall = "5.0.0.1/post-install.xml";
                } else if (version.getQualifier().startsWith("20120821")) {
                    old_files = old_files_5_0_0_3;
                    upgraded_postinstall = "5.0.0.3/post-install.xml";
                }
            } else if (fv == 5) {
                old_files = old_files_5_0_5_0;
                if (version.getQualifier().startsWith("20121130")) {
                    upgraded_postinstall = "5.0.5.0/post-install.xml";
                } else if (version.getQualifier().startsWith("20130115")) {
                    upgraded_postinstall = "5.0.5.1/post-install.xml";
                }
            } else if (fv == 6) {
                old_files = old_files_5_0_6_0;
                if (version.getQualifier().startsWith("20130311")) {
                    upgraded_postinstall = "5.0.6.0/post-install.xml";
                } else if (version.getQualifier().startsWith("20130402")) {
                    upgraded_postinstall = "5.0.6.1-rc1/post-install.xml";
                }
            }
        }
        
        if (old_files != null) {
            // Entries are written in table order; an IOException on one stops the loop and leaves
            // later entries as they were.
            for (String filename : old_files) {
                String fileResource = "old-files/" + filename;
                // For example, "derby.jar;2" is read from resource "old-files/derby.jar;2" and
                // written to installDir/RalsalorServer/install/derby.jar.
                File file = new File(installDir, "RalsalorServer/install/" + 
                                filename.substring(0, filename.lastIndexOf((int) ';')));
                unpackFileFromResource(fileResource, file);
            }
        }
        // A packaged post-install.xml replaces the installed one whole; otherwise the installed
        // file is filtered line by line.
        if (upgraded_postinstall != null) {
            String fileResource = "old-upgrades/" + upgraded_postinstall;
            File file = new File(installDir, "RalsalorServer/post-install.xml");
            unpackFileFromResource(fileResource, file);
        } else {
            // The filter writes post-install.xml.fix beside the original and then moves it onto
            // the original's name.
            String inFileName = installDir + "/RalsalorServer/post-install.xml";
            String outFileName = inFileName + ".fix";
            fixPostInstallXML(inFileName, outFileName);
        }
    }

    /**
     * Extract a file from the jar, with specified resource path, and overwrite file with
     *  specified path in the file system.
     */
    private static void unpackFileFromResource(String fileResource, File file) throws IOException {
        // Resources are looked up through MainValidator's class loader. A resource that is not
        // packaged is skipped, so that installed file is left as it was.
        URL fileURL = MainValidator.class.getClassLoader().getResource(fileResource);
        if (fileURL == null) {
            return;
        }
        // Creates subdirectories such as ralsalor-conf/ when they are absent.
        file.getParentFile().mkdirs();
        // Copies in 1024-byte chunks until read returns -1; a read may fill only part of the
        // buffer, so just the c bytes read are written each time.
        int n = 1024;
        byte[] buf = new byte[n];
        InputStream istream = new BufferedInputStream(fileURL.openStream());
        try {
          // FileOutputStream truncates an existing file, so the packaged copy fully replaces the
          // installed one rather than merging with it.
          OutputStream ostream = new BufferedOutputStream(new FileOutputStream(file));
          try {
            int c;
            while ((c = istream.read(buf, 0, n)) >= 0) {
                ostream.write(buf, 0, c);
            }
          } finally {
              // The inner finally closes the output even when a read or write fails, and the outer
              // one closes the input even when the output cannot be opened.
              ostream.close();
          }
       } finally {
           istream.close();
       }
    }

    /**
     * Remove the offending lines from the post-install.xml file
     * (used for versions without a bundled post-install.xml)
     */
    private static void fixPostInstallXML(String inFileName, String outFileName) throws IOException {
        File inFile = new File(inFileName);
        File outFile = new File(outFileName);
        // Both sides use UTF-8; readLine drops line terminators, so each kept line is written back
        // with '\n', turning CRLF endings into LF and ending the file with a newline.
        BufferedReader istream = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(inFile)), "UTF-8"));
        try {
          Writer ostream = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(outFile)), "UTF-8");
            try {
                String line;
                while ((line = istream.readLine()) != null) {
                    // Matching is by exact substring, so a delete line with other spacing or
                    // quoting is kept.
                    if (line.contains("<delete dir=\"install\"/>") || line.contains("<delete dir=\"uninstall\"/>")) {
                        continue;  // skip it
                    }
                    ostream.write(line);
                    ostream.write('\n');
                }
            } finally {
                ostream.close();
            }
        } finally {
            istream.close();
        }
        // The original is removed first so the filtered .fix file can take its name.
        inFile.delete();
        outFile.renameTo(inFile);
    }
}
