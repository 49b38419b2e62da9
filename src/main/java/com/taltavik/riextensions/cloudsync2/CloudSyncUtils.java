/*
 * Packs the app's shared-preference XML files into a zip for cloud upload, and restores such a zip
 * over the local preferences. On upload, createUploadZip reads include and exclude lists from the
 * non-cloud prefs file, stores them in the static includeFiles and excludeFiles fields, filters
 * the shared_prefs folder, and zipFiles strips excluded keys by zipping temporary copies. On
 * restore, restoreCloudBackup captures the current values of the keys listed in filePrefsKeys,
 * deletes the filtered prefs files, extracts the matching zip entries, writes the captured values
 * back into the XML and reopens each preference file. Delete and restore filter with the static
 * lists, so createUploadZip must have run in the process before them. unzipAndGetInstallId reads
 * an install id from a backup into a separate folder without touching the live prefs.
 */
package com.taltavik.riextensions.cloudsync2;

import com.taltavik.debug.Debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.google.android.gms.common.api.Scope;
import com.google.common.xml.XmlEscapers;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSyncUtils {
    public static String cloudSyncUrl = "https://cloud-sync.example/cloudSync/index.php";
    /**
     * Comma-split file-name lists set by createUploadZip and read by deleteStorageFiles and
     * restoreCloudBackup; the first element being "all" picks the filter mode used by filterFiles
     * and filterNames.
     */
    public static ArrayList includeFiles;
    public static ArrayList excludeFiles;
    /**
     * Maps a prefs file name to a HashSet of keys whose current local values survive a restore; no
     * method here assigns it, and while it is null retainOldValues and applyRetainedValues do
     * nothing.
     */
    public static DictionaryKeyValue filePrefsKeys;

    /**
     * Matches a key only in double quotes, as it appears in a name attribute, so key score matches
     * the line <int name="score" value="5" /> but not a line holding highscore; the quoted text
     * may sit anywhere in the line.
     */
    public static boolean containsAnyKey(HashSet keySet, String keyValues) {
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (keyValues.contains("\"" + key + "\"")) {
                return true;
            }
        }
        return false;
    }
    /**
     * Deletes only the plain files directly inside dir; subfolders are not descended into.
     */
    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();

        if (files != null) { // Check for null to avoid NullPointerException
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        // File.delete on a folder that still holds a subfolder returns false, so the folder then
        // stays.
        dir.delete();
    }
    /**
     * Must run only after includeFiles and excludeFiles are set, since filterFiles reads element 0
     * of each; files filtered in are deleted one by one, and a failed delete is logged and the
     * loop goes on.
     */
    public static void deleteStorageFiles(Context context) {
        // getDir creates a folder inside the app's data directory, so its parent is the data
        // directory that holds shared_prefs.
        File packagePath = context.getDir("", Context.MODE_PRIVATE).getParentFile();
        // findSharedPrefsDir returns null when no matching folder exists, and listFiles is then
        // called on that null.
        ArrayList<File> filesToDelete = filterFiles(findSharedPrefsDir(packagePath.listFiles()).listFiles(), includeFiles, excludeFiles);
        for (File currentFile : filesToDelete) {
            if(currentFile.isFile()) {
                if (currentFile.getName().contains("com.taltavik.non_cloud_prefs")) {
                    //will not delete non cloudSync prefs
                    continue;
                }
                if (currentFile.delete()) {
                    log("Deleted file: " + currentFile.getName(),CloudSyncUtils.class);
                } else {
                    log("Failed to delete file: " + currentFile.getName(),CloudSyncUtils.class);
                }
            }
        }
        log("All files deleted successfully.",CloudSyncUtils.class);
    }
    /**
     * Keeps files by name in one of two modes: if includeFiles starts with "all", every file not
     * named in excludeFiles; else if excludeFiles starts with "all", only files named in
     * includeFiles. If neither list starts with "all", the result is empty.
     */
    public static ArrayList filterFiles(File[] rawfiles, ArrayList includeFiles, ArrayList excludeFiles) {
        // An empty list throws here; lists built by String.split always hold at least one element.
        boolean include_all = includeFiles.get(0).equals("all");
        boolean exclude_all = excludeFiles.get(0).equals("all");

        int length = rawfiles.length;
        ArrayList addedFiles = new ArrayList();
        for (int index=0; index < length; index++) {
            File fileToCheck = rawfiles[index];
            String fileName  = fileToCheck.getName();

            // The include-all mode wins when both lists start with "all"; the exclude list's "all"
            // then only excludes a file literally named all.
            if(include_all) {
                if(!excludeFiles.contains(fileName)) {
                    addedFiles.add(fileToCheck);
                }
            }
            else if(exclude_all) {
                if(includeFiles.contains(fileName)) {
                    addedFiles.add(fileToCheck);
                }
            }
        }
        return addedFiles;
    }
    /**
     * Applies the same two modes as filterFiles to bare names, such as zip entry names, so a
     * restore keeps the same files as an upload.
     */
    public static ArrayList filterNames(ArrayList rawFileNamesList, ArrayList includeFiles, ArrayList excludeFiles) {
        boolean include_all = includeFiles.get(0).equals("all");
        boolean exclude_all = excludeFiles.get(0).equals("all");

        int length = rawFileNamesList.size();
        ArrayList addedFiles = new ArrayList();
        for (int index=0; index < length; index++) {
            String fileName = (String)rawFileNamesList.get(index);

            if(include_all) {
                if(!excludeFiles.contains(fileName)) {
                    addedFiles.add(fileName);
                }
            }
            else if(exclude_all) {
                if(includeFiles.contains(fileName)) {
                    addedFiles.add(fileName);
                }
            }
        }
        return addedFiles;
    }
    /**
     * Three Google OAuth scopes for birthday, gender and profile reading, as Scope objects;
     * getProfileScopeNames returns the same three as strings, so the two lists must change
     * together.
     */
    public static List getProfileScopes() {
        List<Scope> scopes = new ArrayList<>();
        scopes.add(new Scope("https://www.googleapis.com/auth/user.birthday.read"));
        scopes.add(new Scope("https://www.googleapis.com/auth/user.gender.read"));
        scopes.add(new Scope("https://www.googleapis.com/auth/userinfo.profile"));
        return scopes;
    }
    public static Collection getProfileScopeNames() {
        Collection<String> scopes = new ArrayList<>();
        scopes.add("https://www.googleapis.com/auth/user.birthday.read");
        scopes.add("https://www.googleapis.com/auth/user.gender.read");
        scopes.add("https://www.googleapis.com/auth/userinfo.profile");
        return scopes;
    }
    /**
     * Returns the first entry whose name contains shared_prefs but not temp, or null;
     * shared_prefs_temp from unzipAndGetInstallId is skipped, and shared_pref_copy lacks the s so
     * it never matches.
     */
    public static File findSharedPrefsDir(File[] rawFileWoSharedPrefs) {
        File packageSharedPrefsDir = null;
        for (int index = 0; index < rawFileWoSharedPrefs.length; index++) {
            File currentFile = rawFileWoSharedPrefs[index];
            if (currentFile.getName().contains("shared_prefs") && !currentFile.getName().contains("temp")) {
                packageSharedPrefsDir = currentFile;
                break;
            }
        }
        return packageSharedPrefsDir;
    }
    /**
     * Returns entry names in archive order; directory entries keep their trailing slash, so they
     * match filter lists only if listed that way.
     */
    public static ArrayList listZipEntries(File zipFile) throws IOException {
        ArrayList fileList = new ArrayList();
        // Wrap the file system path in a ZipFile object.
        ZipFile zipFileHandler = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> entries = zipFileHandler.entries();
        System.out.println("Files in ZIP archive:");
        while (entries.hasMoreElements()) {
            fileList.add(entries.nextElement().getName());
        }
        return fileList;
    }
    /**
     * Turns JSON such as {"a.xml":["k1","k2","k1"]} into a.xml mapped to the set {k1,k2}; a key
     * whose value is not an array throws, is printed and skipped, and the later keys are still
     * read.
     */
    public static DictionaryKeyValue parseKeyExclusions(JSONObject json, DictionaryKeyValue keyExclusionDictionary) {
        Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            try {
                String key = keys.next();
                JSONArray valueArray = json.getJSONArray(key);

                // Use a HashSet to avoid duplicates
                HashSet<String> valueSet = new HashSet<>();

                for (int i = 0; i < valueArray.length(); i++) {
                    valueSet.add(valueArray.getString(i));
                }
                keyExclusionDictionary.put(key,valueSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return keyExclusionDictionary;
    }
    /**
     * Fills oldReasonDictionary with file name mapped to a dictionary of key and current value,
     * and must run before the files are deleted, because it reads the live preferences.
     */
    public static void retainOldValues(DictionaryKeyValue oldReasonDictionary) {
        if(filePrefsKeys==null) {
            return;
        }
        Object[] notLoggedInTypeBackupFileNames = filePrefsKeys.getAllKeys();

        for(int i=0;i<notLoggedInTypeBackupFileNames.length;i++){
            String fileName = (String)notLoggedInTypeBackupFileNames[i];

            Iterator<String> iterator = ((HashSet<String>)filePrefsKeys.get(fileName)).iterator();
            DictionaryKeyValue filePrefKeyValueDictionary = new DictionaryKeyValue();

            logFileMessage("retaining old values for file: "+fileName);

            while (iterator.hasNext()) {
                String key = iterator.next();
                // The prefs are opened by the file name without its .xml suffix, and null is
                // passed as the default, so a missing key is stored with a null value.
                String filteredValue = Utility.getStringPrefByName(fileName.replace(".xml", ""), key, null);
                filePrefKeyValueDictionary.put(key,filteredValue);
                logFileMessage("retaining old values key: "+key+ " values "+filteredValue);
            }

            oldReasonDictionary.put(fileName, filePrefKeyValueDictionary);
        }
    }

    /**
     * Prints as "[CLD][SimpleClassName] message" only while Debug.debugMode or
     * CloudSyncManager.logsEnabled is set.
     */
    public static void log(Object message, Class c){
        if(Debug.debugMode|| CloudSyncManager.logsEnabled){
            System.out.println("[CLD]["+c.getSimpleName()+"] "+message);
        }
    }
    /**
     * Prints every time, with no debug check.
     */
    public static void logFileMessage(String message) {
        System.out.println("filesCSMSG>>  "+message);
    }

    /**
     * Writes a line-by-line copy of a prefs XML file into shared_pref_copy under the data
     * directory, dropping every line that mentions a removed key in quotes; preference XML keeps
     * one entry per line, so dropping a line drops that entry. Returns null only when the source
     * is missing.
     */
    public static File copyFileWithoutKeys(File file, HashSet keysToBeRemoved, Context context) {
        if(!file.exists()) {
            return null;
        }

        File folderToUploadSharedPref = new File(context.getDir("", Context.MODE_PRIVATE).getParentFile() + "/shared_pref_copy");
        if (!folderToUploadSharedPref.exists()){
            folderToUploadSharedPref.mkdirs();
        }
        // The copy takes the source's file name, so a leftover copy from an earlier run is
        // overwritten by the FileWriter below.
        File copyFileHandle = new File(context.getDir("", Context.MODE_PRIVATE).getParentFile() + "/shared_pref_copy/" + file.getName());
        if (!copyFileHandle.exists()){
            try {
                copyFileHandle.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            writer = new BufferedWriter(new FileWriter(copyFileHandle));

            String currentLine;

            // readLine strips line endings, and newLine adds the platform separator back to each
            // kept line.
            while ((currentLine = reader.readLine()) != null) {
                if (!containsAnyKey(keysToBeRemoved,currentLine)) {
                    writer.write(currentLine);
                    writer.newLine();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returned even after a read or write error, so the copy may be partial or empty.
        return copyFileHandle;
    }

    /**
     * Returns false only when listing or filtering the zip fails; a missing downloadedFile still
     * clears the filtered prefs, applies retained values and returns true.
     */
    public static boolean restoreCloudBackup(File downloadedFile) {
        DictionaryKeyValue retainedValuesDictionary = new DictionaryKeyValue<>();
        // Retained values are captured before deleteStorageFiles removes the files they are read
        // from.
        retainOldValues(retainedValuesDictionary);

        File sharedPrefsDir = findSharedPrefsDir(((Context)ExtensionManager.activityContext).getDir("", Context.MODE_PRIVATE).getParentFile().listFiles());
        // Names are taken before deletion so that deleted files which the zip does not bring back
        // are still reopened below.
        HashSet<String> prefsFiles = new HashSet<>(Arrays.asList(sharedPrefsDir.list()));
        log("DELETING STORAGE..", CloudSyncUtils.class);
        deleteStorageFiles((Context)ExtensionManager.activityContext);

        log("unzip start", CloudSyncUtils.class);
        long startTime = System.currentTimeMillis();
        File packagePath = ((Context)ExtensionManager.activityContext).getDir("", Context.MODE_PRIVATE).getParentFile();

        if (downloadedFile.exists()) {
            try {
                unzipFiltered(downloadedFile.getPath(), packagePath.getPath()+"/shared_prefs/", filterNames(listZipEntries(downloadedFile),includeFiles,excludeFiles));
            } catch (Exception e) {
                log("exception occurred during unzip", CloudSyncUtils.class);
                e.printStackTrace();
                return false;
            }
        }
        try {
            // Runs after extraction, so retained values overwrite whatever the backup held for
            // those keys.
            applyRetainedValues(retainedValuesDictionary);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The running app reads its preferences again from each deleted or restored file.
        prefsFiles.addAll(Arrays.asList(sharedPrefsDir.list()));
        for (String name : prefsFiles) {
            ((Context)ExtensionManager.activityContext).getSharedPreferences(name.replace(".xml", ""), Context.MODE_MULTI_PROCESS);
        }
        long endTime = System.currentTimeMillis();
        log("unzip end", CloudSyncUtils.class);
        log("unzip time :" + (endTime - startTime), CloudSyncUtils.class);
        return true;
    }

    /**
     * Rewrites or creates each pref file whose name is in filePrefsKeys, substituting the retained
     * values; typed entries keep their type, the others are written back as string elements.
     */
    public static void applyRetainedValues(DictionaryKeyValue retainedValuesDictionary) throws IOException {
        // Each file named in filePrefsKeys is rewritten even if the zip did not hold it; a missing
        // file is created from the retained values alone.
        if(filePrefsKeys==null){
            return;
        }
        Object[] retainedValueFileNames = filePrefsKeys.getAllKeys();
        for(int i=0;i<retainedValueFileNames.length;i++){
            String fileName = (String)retainedValueFileNames[i];

            FileHandle fileHandle = Gdx.files.getFileHandle(((Context)ExtensionManager.activityContext).getDir("", Context.MODE_PRIVATE).getParentFile().getPath()+"/shared_prefs/"+fileName, Files.FileType.Absolute);
            if(fileHandle!=null){
                // The XML must be parsed before the FileWriter below opens the same path, because
                // opening it truncates the file.
                XmlReader.Element rootElement = fileHandle.exists() ? (new XmlReader()).parse(fileHandle) : null;

                FileWriter fileWriter = new FileWriter(((Activity)ExtensionManager.activityContext).getDir("", Context.MODE_PRIVATE).getParentFile().getPath()+"/shared_prefs/"+fileName);
                XmlWriter xmlWriter = new XmlWriter(fileWriter);
                Map<String, String> prefsMap = new HashMap();
                Map<String, String> prefsTypes = new HashMap();
                // retainOldValues puts a dictionary for every key of filePrefsKeys, so this lookup
                // finds one as long as filePrefsKeys is unchanged between the two calls.
                fillPrefsMap(rootElement, prefsMap, prefsTypes, (DictionaryKeyValue) retainedValuesDictionary.get(fileName));
                writePrefsXml(fileWriter, xmlWriter, prefsMap, prefsTypes);
            }

        }

    }
    /**
     * Merges backup entries with retained values into prefsMap, recording the element type only
     * for typed backup entries. Example: backup <int name="coins" value="50"/> and <string
     * name="token">abc</string> with retained token to xyz and lang to en gives coins 50 typed
     * int, token xyz and lang en, both written later as string elements.
     */
    public static void fillPrefsMap(XmlReader.Element rootElement, Map<String, String> prefsMap, Map<String, String> prefsTypes, DictionaryKeyValue notLoggedInTypeBackup) {
        if (rootElement != null) {
            for (int i = 0; i < rootElement.getChildCount(); i++) {
                try {
                    // A backup entry whose key is retained is never copied; only the retained
                    // value can take its place.
                    if(!notLoggedInTypeBackup.containsKey(rootElement.getChild(i).getAttribute("name"))){
                        // An int, long, float or boolean entry holds its value in an attribute
                        // and keeps its element type.
                        if (rootElement.getChild(i).getAttribute("value", null) != null) {
                            prefsTypes.put(rootElement.getChild(i).getAttribute("name"), rootElement.getChild(i).getName());
                            prefsMap.put(rootElement.getChild(i).getAttribute("name"), rootElement.getChild(i).getAttribute("value"));
                        } else {
                            prefsMap.put(rootElement.getChild(i).getAttribute("name"), rootElement.getChild(i).getText());
                        }
                    }else{
                        // A retained key whose captured value is null is dropped altogether: the
                        // backup entry is skipped here and the loop below also skips null values.
                        if(notLoggedInTypeBackup.get(rootElement.getChild(i).getAttribute("name"))!=null){
                            logFileMessage("writing: key "+rootElement.getChild(i).getAttribute("name")+ " value "+(String) notLoggedInTypeBackup.get(rootElement.getChild(i).getAttribute("name")));

                            prefsMap.put(rootElement.getChild(i).getAttribute("name"),(String) notLoggedInTypeBackup.get(rootElement.getChild(i).getAttribute("name")));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Adds retained keys the backup did not hold, so a value set only on this device survives
        // the restore.
        if (notLoggedInTypeBackup != null) {
            Object[] retainedKeys = notLoggedInTypeBackup.getAllKeys();
            for (int i = 0; i < retainedKeys.length; i++) {
                String key = (String) retainedKeys[i];
                if (!prefsMap.containsKey(key) && notLoggedInTypeBackup.get(key) != null) {
                    prefsMap.put(key, (String) notLoggedInTypeBackup.get(key));
                }
            }
        }

    }
    /**
     * Extracts entries of the zip at compressedFile into the folder decompressedFile, keeping each
     * entry's relative path; a null filesToUnzip extracts every entry. All exceptions are printed
     * and swallowed, so callers cannot tell a failed extraction from a finished one.
     */
    public static void unzipFiltered(String compressedFile, String decompressedFile,ArrayList filesToUnzip) {

        byte[] buffer = new byte[4096];
        try {
            // create output directory if not exists
            String separator = File.separator;
            if (!decompressedFile.endsWith(separator)) {
                decompressedFile += separator;
            }

            File folder = new File(decompressedFile);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            // The canonical path with a trailing separator is the prefix each output path must
            // start with; an entry named ../x resolves outside the folder, fails the check and is
            // skipped.
            String folderPath = folder.getCanonicalPath() + separator;

            // get the zip file content
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(compressedFile),4096));
            try {
                // get the zipped file list entry
                ZipEntry ze = zis.getNextEntry();

                while (ze != null) {

                    String filename = ze.getName();
                    String outputPath = decompressedFile + filename;
                    File outputFile = new File(outputPath);

                    // Skip entries that would end up outside the output directory
                    if (!outputFile.getCanonicalPath().startsWith(folderPath)) {
                        ze = zis.getNextEntry();
                        continue;
                    }

                    // Handle directories within the ZIP
                    if (ze.isDirectory()) {
                        if (!outputFile.isDirectory()) {
                            outputFile.mkdirs();
                        }
                    } else {
                        // Handle files

                        File parentDir = outputFile.getParentFile();
                        // Parent folders are created before the name filter, so a skipped entry in
                        // a subfolder still leaves its empty folder behind.
                        if (parentDir != null && !parentDir.isDirectory()) {
                            parentDir.mkdirs();
                        }

                        // A null list or one holding "all" extracts every entry; otherwise only
                        // entries whose last path segment is in the list are written, matched by
                        // bare file name. The non-cloud prefs file, which holds the sync settings,
                        // is never replaced, as deleteStorageFiles never deletes it.
                        if(outputFile.getName().contains("com.taltavik.non_cloud_prefs") || (filesToUnzip!=null && !filesToUnzip.contains("all") && !filesToUnzip.contains(outputFile.getName()))){
                            logFileMessage("skipping file while unzipping: "+outputFile.getName());
                            ze = zis.getNextEntry();
                            continue;
                        }
                        // Append is false, so an existing file of the same name is truncated and
                        // replaced.
                        FileOutputStream fout = new FileOutputStream(outputFile, false);
                        BufferedOutputStream bout = new BufferedOutputStream(fout,4096);

                        try {
                            int len;
                            // read returns -1 at the end of the current entry, not of the archive,
                            // so each loop copies exactly one entry.
                            while ((len = zis.read(buffer, 0, buffer.length)) != -1) {
                                bout.write(buffer, 0, len);
                            }
                            zis.closeEntry();
                        } finally {
                            // Ensure both streams are closed gracefully
                            bout.flush();
                            bout.close();
                        }
                    }

                    ze = zis.getNextEntry();
                }
            } finally {
                zis.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Extracts every entry into shared_prefs_temp, away from the live prefs, and copies the text
     * of the RI_UUID entry of the extension prefs file there into returnObject[0]. returnObject
     * must hold at least one element and should start null, since the slot is only written on a
     * match.
     */
    public static boolean unzipAndGetInstallId(File downloadedFileZip,String[] returnObject) {
        log("unzipPrefsAndGetInstallID start", CloudSyncUtils.class);
        File packagePath = ((Context)ExtensionManager.activityContext).getDir("", Context.MODE_PRIVATE).getParentFile();

        if (downloadedFileZip.exists()) {
            try {
                // Passing null skips the name filter, though the non-cloud prefs file is still
                // never written.
                unzipFiltered(downloadedFileZip.getPath(), packagePath.getPath()+"/shared_prefs_temp/", null);
                FileHandle fileHandle = Gdx.files.getFileHandle(((Context)ExtensionManager.activityContext).getDir("", Context.MODE_PRIVATE).getParentFile().getPath()+"/shared_prefs_temp/com.taltavik.extension.xml", Files.FileType.Absolute);
                XmlReader.Element rootElement = (new XmlReader()).parse(fileHandle);
                for(int i=0;i<rootElement.getChildCount();i++){
                   // A child without a name attribute throws here, which ends the search and
                   // returns false.
                   if(rootElement.getChild(i).getAttribute("name").equals("RI_UUID")){
                       returnObject[0] = rootElement.getChild(i).getText();
                       break;
                   }
                }
                // With no match the slot keeps whatever the caller put there.
                if(returnObject[0] ==null){
                    log("not found installation_id in prefs", CloudSyncUtils.class);
                }else{
                    log("return_installation_id[0] "+returnObject[0], CloudSyncUtils.class);
                }
                log("unzipPrefsAndGetInstallID done", CloudSyncUtils.class);
            } catch (Exception e) {
                log("exception occurred during unzip", CloudSyncUtils.class);
                e.printStackTrace();
                return false;
            }
        }
        // Also reached when the zip file does not exist, leaving returnObject untouched.
        return true;

    }

    /**
     * Writes a map document in the Android preference layout: typed entries as empty elements with
     * name and value attributes, every other entry as a string element holding its value as text.
     * HashMap order decides the order of elements.
     */
    public static void writePrefsXml(FileWriter fileWriter, XmlWriter xmlWriter, Map<String, String> prefsMap, Map<String, String> prefsTypes) throws IOException {
        String escapedText;
        // The declaration goes straight to the underlying writer, before the XmlWriter writes
        // anything.
        fileWriter.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n");
        xmlWriter.element("map");
        for (Map.Entry<String, String> mp : prefsMap.entrySet()) {
            if (prefsTypes.containsKey(mp.getKey())) {
                // The value attribute is written as it was read from the backup, under the
                // recorded element name such as int or boolean.
                xmlWriter.element(prefsTypes.get(mp.getKey())).attribute("name", mp.getKey()).attribute("value", mp.getValue()).pop();
                continue;
            }
            escapedText = (mp.getValue() == null ? "" : mp.getValue());
            escapedText = XmlEscapers.xmlContentEscaper().escape(escapedText);
            // text("") closes the opening tag, so the raw write below lands as element content;
            // Guava's content escaper has already turned & and < into entities, and a null value
            // becomes an empty string element.
            xmlWriter.element("string").attribute("name", mp.getKey()).text("");
            xmlWriter.write(escapedText);
            xmlWriter.pop();
        }
        // Closing the XmlWriter pops the still-open map element and closes the FileWriter beneath
        // it.
        xmlWriter.close();
    }
    /**
     * Zips the given files flat under their bare names into zippedFilePath, replacing any file for
     * which the non-cloud prefs list keys to exclude with a stripped copy.
     */
    public static void zipFiles(ArrayList filesToZip, String zippedFilePath, Context context) throws IOException {
        ZipEntry zipEntry;
        FileInputStream fis = null;

        byte[] buffer = new byte[4096];
        // Opened outside the try, so only a failure to create the output file reaches the caller;
        // later errors are printed and the zip is still closed.
        ZipOutputStream zipfile = new ZipOutputStream(new FileOutputStream(zippedFilePath));

        try{
            File fileToZip;

            // The stored JSON maps file names to arrays of keys; the default "{}" means no keys
            // are stripped, and malformed JSON throws into the outer catch, leaving an empty zip.
            String filesToExcludeInCopyOfSharedPrefsKey = Utility.getStringPrefFromContext("com.taltavik.non_cloud_prefs", "keysToExcludeWhileUploading", "{}", context);
            JSONObject jsonObject = new JSONObject(filesToExcludeInCopyOfSharedPrefsKey);
            DictionaryKeyValue<String,HashSet<String>> filesWithKeysToExclude = parseKeyExclusions(jsonObject,new DictionaryKeyValue<>());

            for (int i = 0; i < filesToZip.size(); i++) {
                fileToZip = (File) filesToZip.get(i);
                if (fileToZip.isDirectory()) {
                    continue;
                }
                else {
                    // Lookup is by bare file name, such as settings.xml, the same form as the JSON
                    // keys.
                    if(filesWithKeysToExclude.containsKey(fileToZip.getName())) {
                        HashSet<String>keySet = filesWithKeysToExclude.get(fileToZip.getName());
                        fileToZip  = copyFileWithoutKeys(fileToZip, keySet, context);
                    }
                }

                fis = null;
                try {
                    fis = new FileInputStream(fileToZip);
                    // begin writing a new ZIP entry, positions the stream to the start of the entry data
                    zipEntry = new ZipEntry(fileToZip.getName());
                    zipfile.putNextEntry(zipEntry);

                    int length;

                    while ((length = fis.read(buffer)) != -1) {
                        zipfile.write(buffer, 0, length);
                    }
                }
                catch(Exception e){
                    // A file that fails to open or read is skipped, and the loop goes on with the
                    // next file.
                    e.printStackTrace();
                    if (fis != null) {
                        fis.close();
                    }
                    continue;
                }
                fis.close();
            }
            // Removes the stripped copies once every file is zipped; it is skipped when the loop
            // throws.
            deleteDirectory(new File(context.getDir("", Context.MODE_PRIVATE).getParentFile() + "/shared_pref_copy"));
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ensure the output stream is closed
            zipfile.close();
        }
    }

    /**
     * Builds cloud_sync_upload.zip in the files folder of the data directory from the filtered
     * shared_prefs files, and returns it, or null on an error.
     */
    public static File createUploadZip(Context context) {
        File srcDir = findSharedPrefsDir(context.getDir("", Context.MODE_PRIVATE).getParentFile().listFiles());
        ArrayList filesToZipped = null;

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.taltavik.non_cloud_prefs", Context.MODE_PRIVATE);
        // The defaults "all" and "" give include-all mode with an exclude list of one empty name,
        // so every prefs file is kept.
        String filesToAdd = sharedPreferences.getString("filesToIncludeInZipForCloudSync", "all");
        String filesToRemove = sharedPreferences.getString("filesToExcludeInZipForCloudSync", "");
        // Names are compared exactly, so a space after a comma becomes part of the next name:
        // "a.xml, b.xml" excludes a.xml and " b.xml".
        ArrayList filesToInclude = new ArrayList(Arrays.asList(filesToAdd.split(",")));
        ArrayList filesToExclude = new ArrayList(Arrays.asList(filesToRemove.split(",")));
        // A restore deletes and unpacks the same files as the upload holds.
        includeFiles = filesToInclude;
        excludeFiles = filesToExclude;

        // Example: include "all" with exclude "a.xml" keeps every file but a.xml; include "a.xml"
        // with exclude "all" keeps only a.xml; include "a.xml" with exclude "" keeps nothing.
        filesToZipped = filterFiles(srcDir.listFiles(),filesToInclude,filesToExclude);

        File zippedFile = null;
        try {
            log("zip start", CloudSyncUtils.class);

            String zippedFileName = "cloud_sync_upload.zip";
            // A fixed name, so each upload overwrites the previous zip.
            String zippedFilePath = context.getDir("", Context.MODE_PRIVATE).getParentFile().getPath()+"/files/"+zippedFileName;
            long startTime = System.currentTimeMillis();
            zipFiles(filesToZipped, zippedFilePath, context);
            long endTime = System.currentTimeMillis();
            log("zip end", CloudSyncUtils.class);
            log("zip time :" + (endTime - startTime), CloudSyncUtils.class);

             zippedFile = new File(zippedFilePath);
            log("zip size :" + zippedFile.length()/1024.0+ "  kb" , CloudSyncUtils.class);
        } catch (Exception e) {
            e.printStackTrace();
            // zipFiles throws only when the output file cannot be created, so most failures still
            // return a zip file, possibly incomplete.
            return null;
        }
        return zippedFile;
    }
}
