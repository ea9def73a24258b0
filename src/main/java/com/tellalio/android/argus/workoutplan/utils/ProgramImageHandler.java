/*
 * Builds the URL of a workout program's banner or card image. A program name becomes a file name
 * by turning spaces into underscores and adding a suffix. That file name is appended to a fixed
 * folder address, and the result is looked up in a static table of replacement addresses. The
 * mapped address, or the original one when no entry exists, is then passed with the device's
 * portrait width to GoogleImageResizer. All members are static, and the table is filled once when
 * the class loads.
 */
package com.tellalio.android.argus.workoutplan.utils;

import android.text.TextUtils;
import android.util.Log;

import com.tellalio.android.argus.utils.DeviceUtils;
import com.tellalio.android.argus.utils.picasso.GoogleImageResizer;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;

import java.io.File;
import java.util.HashMap;

/**
 * This class will find a program image 
 *
 */
public class ProgramImageHandler {

    /**
     * Log tag used when a built address has no entry in the mapping table.
     */
    private static final String TAG = "ProgramImageHandler";
    private static final String PROGRAM_INTRO_CARDS = "program-intro-cards";
    /**
     * Suffixes appended to the underscored program name: FILE_FORMAT is used by
     * getProgramFileNameCard and BANNER_FORMAT by getProgramFileName.
     */
    private static final String FILE_FORMAT = "-Card.png";
    private static final String BANNER_FORMAT = "-Banner.png";

    /**
     * This hash map is used to map a file from AWS to a Google CDN. Google
     * allows you to resize the images which can save bandwidth.
     */
    private static HashMap<String, String> awsToGoogleImageMapping = new HashMap<String, String>();
    static {
        // Keys must equal, character for character, the string createProgramPhotoUrl builds from
        // the folder address, File.separator and the file name. For example, a program named "Full
        // Body Start" is looked up as the key ending in "/Full_Body_Start-Banner.png". A key that
        // differs in case, spacing or suffix is never found.
        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Bringing_Sexy_Back-Banner.png",
                        "http://lh3.googleusercontent.com/K5nKfHjts9ZZQlU6k7uCzj0i6eS7TcNBQU1BVACkQRBXbZjeZNkmbAPJsygnM9Dj4Vwxp0fyNu32NnKU-PHE=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Born_To_Be_Strong-Banner.png",
                        "http://lh3.googleusercontent.com/3zA55YxmVsY33Y6IP_rYndFivq8t74C1Puz4UrBqHm3LknPVKQmDtXd8vBZFB230cbHaSqS7etYse5dNa_AwXQ=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Look_Great_Naked-Banner.png",
                        "http://lh3.googleusercontent.com/eQ5RuARHyHehm4vGLsCvYTUkwQ5ZliliSDXjDSupPONn_tv3j5o_fVk1WxqCtXX38D3JPBzF6kSQVEj7hk6m2g=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Pursuit_Of_Strength-Banner.png",
                        "http://lh3.googleusercontent.com/H5dYtZ_3Z5cLG1rDylqCA1_kyxlTR8qia-NSi_SDyKq7sS87TUZL7utRtbEyV6XI_grXsllMW_0HkR-6nqHolw=s0");

        // Banner and card entries are mixed in any order; lookup is by exact key only, so their
        // order has no effect.
        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Drop_the_Excuses-Card.png",
                        "http://lh3.googleusercontent.com/jGICvKbLnFBuOZpoFnbAcYVIgW0WryjYIoPtb1-wmNuWGXHtmjzLnU6T2sw5yRFRzb4lFG-qTvEnxYYvy3qfdEA=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Sexy_To_The_Core-Card.png",
                        "http://lh3.googleusercontent.com/VahD5e5vjVauJc3Wn_flPrRCyeBfPxAabdyECjvt6k1JpeVoX4I1L4aOnPi3dsuD26la3fQJczN3px9Vo1vav0Q=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Bringing_Sexy_Back-Card.png",
                        "http://lh3.googleusercontent.com/hxpA1jV4DCc0Goh6Woa2GBH1FZAxLV_TTZ8ttTDiaRtNt5gypEbtcygl9RVOxKYu82FT_hYxs8EcKKJPKRrQlA=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Birth_Of_A_New_You-Card.png",
                        "http://lh3.googleusercontent.com/Fl02Q1VWugfSw09L-WAth78eZbM4GxX6kmh-hSdSxuYkdw4Qjifh6saNQ_L2yAyXKXtqdG1Y-muPykH4kUJpfA=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Born_To_Be_Strong-Card.png",
                        "http://lh3.googleusercontent.com/yDeY9X9n30brSNEbc2mHbk1AyXW_bfGS2f2qcZIc6-VjSpzNc1W6uSIGD0dqBTbGWlDlFzJSVovE-Wp4S6dQ0Q=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Train_Mean_Get_Lean-Card.png",
                        "http://lh3.googleusercontent.com/aSdxPDgwFC5XcUFsjmdVvC0whTRHy9dw_UtFvMcec0VdV-78xguGR-NlEXhzGqJweEsIcxTbiGV7EtzwsOob4Q=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Look_Great_Naked-Card.png",
                        "http://lh3.googleusercontent.com/ghBVvar9vXXbbkhxivW6DNdAiKJNayu1cX3lZAxIdruOhECnI8qCnq2Zk5ScpAW9QUbkOGGlJjMojjHLrDz9Iz4=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Pursuit_Of_Strength-Card.png",
                        "http://lh3.googleusercontent.com/JByOZe98a4hLGCsQlTP0hG69RSLYEkBJpoMJyGNHuXYY9PvpoY9xVLfrH2EcnJZSjhbdQNij1Zbm2mv3MNtC=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Drop_the_Excuses-Banner.png",
                        "http://lh3.googleusercontent.com/yXSEUDmzEMI6NllKf1csIE5ycIWmC5usxVxw9ids0Iw9AULEC4gHlHyaLGCoyBvietZ29HscKlHA9W4CP-lav-A=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Sexy_To_The_Core-Banner.png",
                        "http://lh3.googleusercontent.com/VpJO4ZYd_0GMwJvPbTE6IJzFAw1Dsa9Qjl7uNW1CLSJyfk909ez_tFSizXN27F9qMQ7TMgX5XZMDpCRlUvldrA=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Birth_Of_A_New_You-Banner.png",
                        "http://lh3.googleusercontent.com/BcdGEXgcxSo26WnvweIx--x99PykJs19ijJ7uuc55G-DhjC6rQoJeKMkAazPLALh7B47B0uOKN4qMTjfp_wa=s0");

        awsToGoogleImageMapping
                .put("http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards/Train_Mean_Get_Lean-Banner.png",
                        "http://lh3.googleusercontent.com/q0iLNTU1Q3__kb8YPuUY3iSjVrsa69WfhT19DGsI8UIFD-1Lm4uxmOXGchezQpdJ7aVmo3cheU_lqWQws-r3lQ=s0");
    }

    /**
     * This will generate the url to the workout program image
     * @param program
     * @return the url to the workout program image
     */
    public static String createProgramPhotoUrl(DataProgram program) {
        // Only the banner file name is produced here; card images need getProgramFileNameCard
        // passed to the String overload.
        String fileName = getProgramFileName(program);
        return createProgramPhotoUrl(fileName);
    }

    /**
     * This will generate the url of the workout program image
     * @param fileName that you are looking for at the AWS CDN
     * @return the url to the file
     */
    public static String createProgramPhotoUrl(String fileName) {
        // File.separator is "/" on Android, so this forms a normal URL path. fileName is appended
        // as given, without any encoding.
        String url = "http://fitness-buddy-images-v2.0.s3.amazonaws.col/workout_programs/program-intro-cards"
                + File.separator + fileName;

        // An empty string marks "no mapping yet", so the TextUtils.isEmpty checks below treat a
        // missing key, a null value and an empty value the same way.
        String newUrl = "";
        if (awsToGoogleImageMapping.containsKey(url)) {
            // We found the mapped google image url.
            newUrl = awsToGoogleImageMapping.get(url.trim());
        }

        // A missing mapping is logged with a newly created exception so the log carries a stack
        // trace. The exception is never thrown, so the caller still receives a URL.
        if (TextUtils.isEmpty(newUrl)) {
            // We do not have a mapped google url
            // Report the mapping missing
            Log.e(TAG, url, new RuntimeException(
                    "No mapping found to file: " + url));
        }

        // Both branches go through resizeMappedUrl, so an unmapped folder address is resized
        // exactly like a mapped one.
        if (TextUtils.isEmpty(newUrl)) {
            newUrl = resizeMappedUrl(url);
        } else {
            newUrl = resizeMappedUrl(newUrl);
        }

        return newUrl;
    }

    /**
     * Receives either a mapped or an unmapped address. It reads the portrait width on every call
     * instead of caching it.
     */
    private static String resizeMappedUrl(String newUrl) {
        // Determine the width of this device, so we can resize the image to the
        // device's width to limit the amount of bandwidth usage.
        int deviceWidth = DeviceUtils.getDeviceWidthPortait();
        // Pass in the width of device to the resize function
        newUrl = GoogleImageResizer.resizeImage(newUrl, deviceWidth);
        return newUrl;
    }
    
    /**
     * Every space becomes an underscore; case and all other characters are kept. For example,
     * "Full Body Start" becomes "Full_Body_Start-Banner.png". A null programName throws
     * NullPointerException.
     */
    public static String getProgramFileName(DataProgram program) {
        String programName = program.programName.replace(" ", "_");
        return programName + BANNER_FORMAT; 
    }
    
    /**
     * Uses the same conversion as getProgramFileName but with the card suffix, so both images of a
     * program share one prefix.
     */
    public static String getProgramFileNameCard(DataProgram program) {
        String programName = program.programName.replace(" ", "_");
        return programName + FILE_FORMAT; 
    }
}
