/*
 * Loads a Spine skeleton with the runtime that matches its format version. readSkeletonData looks
 * in the folder for skeleton.skel and then skeleton.json through AssetsBundleManager, and reads
 * the version from the file's header; a version passed in takes its place. The constructor then
 * builds at most one of the four version-specific SkeletonResources, leaves the others null and
 * registers the object with ListsToDisposeLists. dispose frees whichever one was built.
 */
package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.DataInput;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.debug.Debug;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SkeletonResourcesRI {

    public SkeletonResources spine4Resources;
    public com.taltavik.multispine.spine_3_2_01.SkeletonResources spine32Resources;
    public com.taltavik.multispine.spine_3_5_51.SkeletonResources spine35Resources;
    public com.taltavik.multispine.spine_3_8_95.SkeletonResources spine38Resources;
    public String version;
    public String path;


    /**
     * Returns the file type and the version. For chars/hero it checks chars/hero/skeleton.skel
     * first. When neither file exists, both entries stay null.
     */
    public final String[] readSkeletonData(String folderName) {
        String seekPath = folderName;
        if (!folderName.endsWith("/")) {
            seekPath += "/";
        }

        seekPath += "skeleton";
        String skelFileName = seekPath + ".skel";
        String jsonFileName = seekPath + ".json";

        String[] array = new String[2];

        /*
            try skel first
         */
        FileHandle skelFileHandle = AssetsBundleManager.resolveBundleFile(skelFileName);
        if (skelFileHandle.exists()) {
            array[0] = "skel";
            String version = readSpineVersionFromSkel(skelFileHandle);
            array[1] = version;
        }
        else
        {
            FileHandle jsonFileHandle = AssetsBundleManager.resolveBundleFile(jsonFileName);
            if (jsonFileHandle.exists())
            {
                array[0] = "json";
                String version = readSpineVersionFromJson(jsonFileHandle);
                array[1] = version;
            }
            else
            {
                Debug.print("SKEL OR JSON NOT FOUND: "+seekPath);
            }
        }


        return array;
    }



    /**
     * Set by the constructor after the resources are built.
     */
    public float scale=1;

    /**
     * Takes the version from the file and uses multiple textures.
     */
    public SkeletonResourcesRI(String folderName, float scale) {
        this(folderName,scale,null);
    }

    public String readSpineVersionFromJson(FileHandle fileHandle) {
        // Only the first 512 bytes are read. The loop keeps going until the "spine" key and a
        // closing quote followed by a comma are found, or returns null when the stream ends, so
        // the version must appear near the start of the file.
        DataInput dataInput = new DataInput(fileHandle.read(512));

        StringBuilder stringBuilder = new StringBuilder();

        while (true)
        {
            try {
                stringBuilder.append(dataInput.readString());
            }
            catch (IOException ioException) {
                ioException.printStackTrace();
                try {
                    dataInput.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
                return null;
            }

            // Both spacing styles after the colon are tried. For "spine": "3.8.95", the text after
            // the key, up to the first quote followed by a comma, gives 3.8.95.
            String versionKey = "\"spine\": \"";
            int index = stringBuilder.indexOf(versionKey);
            if (index == -1)
            {
                versionKey = "\"spine\":\"";
                index = stringBuilder.indexOf(versionKey);
            }

            if (index != -1)
            {
                String subString = stringBuilder.substring(index);
                int endQuoteIndex = subString.indexOf("\",");
                if (endQuoteIndex != -1)
                {
                    String versionStringFromJson = subString.substring(versionKey.length(), endQuoteIndex);
                    try {
                        dataInput.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    return versionStringFromJson;
                }
            }
        }
    }



    /**
     * Reads a length-prefixed string, decoding UTF-8 sequences of up to three bytes into a char
     * buffer that is reused and grows when a longer string arrives.
     */
    public class SkeletonInput extends DataInput {
        public char[] charBuffer = new char[512];

        public SkeletonInput(InputStream in) {
            super(in);
        }

        @Override
        public String readString() throws IOException {
            int length = readInt(true);
            // The prefix is the byte count plus one, so 0 means null and 1 means the empty string.
            switch (length) {
                case 0:
                    return null;
                case 1:
                    return "";
            }
            length--;
            if (charBuffer.length < length) charBuffer = new char[length];
            char[] buffer = charBuffer;
            int charCount = 0;
            // i counts bytes read, charCount counts decoded chars
            for (int i = 0, b; i < length; ) {
                b = read();
                // The top four bits of the lead byte choose the width: 12 or 13 is a two-byte
                // sequence, 14 is three bytes and anything else is one byte. For 0xC3 0xA9, (0x03
                // << 6) | 0x29 gives 0xE9. read() returns -1 at the end of the stream, and -1 >> 4
                // stays -1.
                switch (b >> 4) {
                    case -1:
                        throw new EOFException();
                    case 12:
                    case 13:
                        buffer[charCount++] = (char) ((b & 0x1F) << 6 | read() & 0x3F);
                        i += 2;
                        break;
                    case 14:
                        buffer[charCount++] = (char) ((b & 0x0F) << 12 | (read() & 0x3F) << 6 | read() & 0x3F);
                        i += 3;
                        break;
                    default:
                        buffer[charCount++] = (char) b;
                        i++;
                }
            }
            return new String(buffer, 0, charCount);
        }
    }



    /**
     * Skips the first eight bytes and reads a string. If that string is not a version number, it
     * goes back to the start, skips one string and reads the next, so the version is found whether
     * the header starts with eight bytes or with a string.
     */
    public String readSpineVersionFromSkel(FileHandle fileHandle) {
        SkeletonInput input = new SkeletonInput(fileHandle.read(512));
        String result = null;
        try {
            input.mark(512);
            input.readLong();

            result = input.readString();
            if (!isVersionNumber(result))
            {
                input.reset();
                input.readString();
                result = input.readString();
            }
        }
        catch (IOException ioException) {ioException.printStackTrace(); }
        finally {
            try {
                input.close();
            } catch (IOException ioException) {ioException.printStackTrace();}
        }
        return result;
    }

    /**
     * True when every char is a digit or a dot, so 3.8.95 passes, and so does an empty string.
     */
    public final boolean isVersionNumber(String result) {
        for (int i = 0; i < result.length(); i++)
        {
            char c = result.charAt(i);
            if (!(Character.isDigit(c) || c == '.'))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes true for isMultiTextures.
     */
    public SkeletonResourcesRI(String folderName, float scale, String version) {
        this(folderName,scale,true,version);
    }

    public SkeletonResourcesRI(String folderName, float scale,boolean isMultiTextures, String version) {

        String[] needs = readSkeletonData(folderName);
        String fileType = needs[0];
        String versionFromSkel = needs[1];

        // A version passed in overrides the one read from the file.
        if (version==null) version = versionFromSkel;
        this.version = version;
        // The version needs at least three dot-separated numbers, because three entries are read
        // below.
        Integer[] versionInts = parseVersion(version);

        int spineMajor = versionInts[0];
        int spineMinor = versionInts[1];
        int spineBugfix = versionInts[2];

        boolean jsonFile = fileType.equals("json");

        // For example, 4.1.23 builds spine4Resources, 3.8.95 builds spine38Resources, 3.6.0 builds
        // spine35Resources, and 3.2.1 or 2.1.27 builds spine32Resources. A major version below 2
        // builds none.
        if (spineMajor >= 4)
        {
            spine4Resources = new SkeletonResources(folderName,scale,jsonFile,isMultiTextures);
        }
        else if (spineMajor >= 3)
        {
            if (spineMinor >= 8) {
                spine38Resources = new com.taltavik.multispine.spine_3_8_95.SkeletonResources(folderName, scale, jsonFile, isMultiTextures);
            }
            else if (spineMinor >= 5) {
                spine35Resources = new com.taltavik.multispine.spine_3_5_51.SkeletonResources(folderName, scale, jsonFile, isMultiTextures);
            }
            else {
                spine32Resources = new com.taltavik.multispine.spine_3_2_01.SkeletonResources(folderName, scale, jsonFile, isMultiTextures);
            }
        }
        else if (spineMajor >= 2)
        {
            spine32Resources = new com.taltavik.multispine.spine_3_2_01.SkeletonResources(folderName, scale, jsonFile, isMultiTextures);
        }


        this.scale = scale;
        this.path = folderName;


        ListsToDisposeLists.register(this);
    }

    /**
     * Calls dispose on the first non-null resource in the order spine4, spine35, spine32, spine38;
     * the constructor sets at most one.
     */
    public void dispose()
    {
        if(spine4Resources!=null)
        {
            spine4Resources.dispose();
        }
        else if(spine35Resources!=null)
        {
            spine35Resources.dispose();
        }
        else if (spine32Resources!=null)
        {
            spine32Resources.dispose();
        }
        else if (spine38Resources!=null)
        {
            spine38Resources.dispose();
        }
    }

    /**
     * Splits on dots and parses each part, so 3.8.95 becomes {3, 8, 95}. A part that is not a
     * number makes Integer.parseInt throw NumberFormatException.
     */
    public final Integer[] parseVersion(String version){
        String versions[];
        Debug.print("parsing..");
        versions = GameManagerUtility.split(version, ".");
        Integer[] ver =new Integer[versions.length];
        for(int i=0;i<versions.length;i++){
            ver[i]=Integer.parseInt(versions[i]);
        }
        return ver;
    }


}
