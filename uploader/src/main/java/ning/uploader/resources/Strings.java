/*
 * Holds the uploader's user-facing texts, each with an English default, and resolves them on
 * demand. get first swaps in the constant named by the static type prefix plus this name.
 * findValue then checks that constant's cache, then asks the page's JS through the static window,
 * and lastly fills ${i} placeholders in the English default via getValue. Some constants override
 * getValue to pick their wording by a count or by whether a file name is given. Found values are
 * cached per constant and parameter list and never cleared, so setWindow must come before any get
 * whose result should come from JS; the prefix, by contrast, is applied on every call.
 */
package ning.uploader.resources;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netscape.javascript.JSObject;

import ning.uploader.logging.Logger;

/**
 * A class that retrieves localized strings. If a JavaScript window is set, it uses the localized strings provided by
 * JavaScript. Otherwise, or if JavaScript provides none, it uses the strings provided in this defaults class (in English).
 */
public enum Strings {
    /**
     * These two share an English text but get their own JS ids, fileBrowserHeader and fileRoot, so
     * the page can localize them separately.
     */
    FILE_BROWSER_HEADER("My Computer"),
    FILE_ROOT("My Computer"),
    FILE_INFORMATION_HEADER("Information"),

    UPLOAD_HEADER("Files to Upload"),
    DRAG_OUT_INSTRUCTIONS("Drag files out to remove them"),
    DRAG_IN_INSTRUCTIONS("Drag Files Here"),
    SELECT_INSTRUCTIONS("Select a File"),
    FILES("Files"),
    TOTAL_SIZE("Total Size"),
    FILE_NAME("Name"),
    FILE_SIZE("Size"),
    NEXT_BUTTON("Next >"),
    OKAY_BUTTON("Okay"),
    YES_BUTTON("Yes"),
    NO_BUTTON("No"),
    UPLOAD_BUTTON("Upload"),
    CANCEL_BUTTON("Cancel"),
    BACK_BUTTON("Back"),
    CONTINUE_BUTTON("Continue"),
    UPLOADING_LABEL("Uploading..."),
    /**
     * getValue replaces ${0} and ${1} with the first two parameters, e.g. get("2", "5") gives
     * "Uploading 2 of 5".
     */
    UPLOADING_STATUS("Uploading ${0} of ${1}"),
    UPLOADING_INSTRUCTIONS("Please leave this window open while your upload is in progress"),
    UPLOAD_LIMIT_WARNING("You can upload ${0} files"),
    /**
     * A null default works here because the overriding getValue never reads value; it needs at
     * least one parameter that parses as an integer, or parseInt fails.
     */
    UPLOAD_LIMIT_COUNTDOWN(null) {
        @Override
        protected String getValue(String... parameters) {
            int remaining = Integer.parseInt(parameters[0]);
            switch(remaining) {
                case 0:
                    return "You've added the maximum number of files.";
                case 1:
                    return "You can upload 1 more file.";
                default:
                    // Any other count, negatives included, lands here, e.g. "5" gives "You can
                    // upload 5 more files."
                    return ("You can upload " + remaining + " more files.");
            }
        }
    },
    /**
     * The HTML link markup passes through getValue unchanged, since getValue replaces only ${i}
     * placeholders.
     */
    I_HAVE_THE_RIGHT("I have the right to upload these files under the <a href='http://www.uploader-site.example/about/tos.html'>Terms of Service</a>"),
    UPDATE_JAVA_TITLE("Update Java"),
    UPDATE_JAVA_DESCRIPTION("The bulk uploader requires a more recent version of Java. Click \"Okay\" to get Java."),

    BATCH_EDITOR_LABEL("Edit Information for All Items"),
    APPLY_THIS_INFO("Apply this info to the files below"),

    TITLE_PROPERTY("Title"),
    DESCRIPTION_PROPERTY("Description"),
    TAGS_PROPERTY("Tags"),
    VIEWABLE_BY_PROPERTY("Can be viewed by"),
    VIEWABLE_BY_EVERYONE("Anyone"),
    VIEWABLE_BY_FRIENDS("Just My Friends"),
    VIEWABLE_BY_ME("Just Me"),

    ALBUM_PROPERTY("Album"),
    ARTIST_PROPERTY("Artist"),
    ENABLE_DOWNLOAD_LINK_PROPERTY("Enable download link"),
    ENABLE_PROFILE_USAGE_PROPERTY("Allow people to put this song on their pages"),

    LICENSE_PROPERTY("License"),
    /**
     * License reads this while it initializes to build its versioned URLs; its JS id is
     * creativeCommonsVersion.
     */
    CREATIVE_COMMONS_VERSION("3.0"),

    SELECT_LICENSE("— Select license —"),

    COPYRIGHT("© All Rights Reserved"),
    /**
     * The ${0} in these license labels is filled only when the caller passes a parameter; get()
     * with no arguments leaves it in the text.
     */
    CC_BY_X("Creative Commons Attribution ${0}"),
    CC_BY_SA_X("Creative Commons Attribution Share Alike ${0}"),
    CC_BY_ND_X("Creative Commons Attribution No Derivatives ${0}"),
    CC_BY_NC_X("Creative Commons Attribution Non-commercial ${0}"),
    CC_BY_NC_SA_X("Creative Commons Attribution Non-commercial Share Alike ${0}"),
    CC_BY_NC_ND_X("Creative Commons Attribution Non-commercial No Derivatives ${0}"),
    PUBLIC_DOMAIN("Public Domain"),
    OTHER("Other"),

    ERROR_UNEXPECTED_TITLE("Oops!"),
    ERROR_UNEXPECTED_DESCRIPTION("There's been an error. Please try again."),
    ERROR_TOO_MANY_TITLE("Too Many Items"),
    ERROR_TOO_MANY_DESCRIPTION("We're sorry, but you can only upload ${0} items at a time."),
    ERROR_NOT_A_MEMBER_TITLE("Not Allowed"),
    ERROR_NOT_A_MEMBER_DESCRIPTION("We're sorry, but you need to be a member to upload."),
    ERROR_CONTENT_TYPE_NOT_ALLOWED_TITLE("Not Allowed"),
    ERROR_CONTENT_TYPE_NOT_ALLOWED_DESCRIPTION("We're sorry, but you're not allowed to upload this type of content."),
    ERROR_UNSUPPORTED_FORMAT_TITLE("Oops!"),
    ERROR_UNSUPPORTED_FORMAT_DESCRIPTION("We're sorry, but we don't support this type of file."),
    ERROR_UNSUPPORTED_FILE_TITLE("Oops!"),
    ERROR_UNSUPPORTED_FILE_DESCRIPTION("${0} is in an unsupported format."),
    ERROR_UPLOAD_UNEXPECTED_TITLE("Oops!"),
    ERROR_UPLOAD_UNEXPECTED_DESCRIPTION(null) {
            @Override
            protected String getValue(String... parameters) {
                // With no parameters the message points to the top of the list; otherwise the
                // first parameter is inserted through %s and any further ones are ignored.
                if (parameters.length == 0) {
                    return "There appears to be a problem with the file at the top of the list." +
                           " Please remove it before uploading the rest of your files.";
                }
                return String.format("There appears to be a problem with the %s file." +
                                     " Please remove it from the list before uploading the rest of your files.",
                                     parameters[0]);
            }
    },
    CANCEL_UPLOAD_TITLE("Cancel Upload?"),
    CANCEL_UPLOAD_DESCRIPTION("Are you sure you want to cancel the remaining uploads?"),
    UPLOAD_SUCCESSFUL_TITLE("Upload Completed"),
    UPLOAD_SUCCESSFUL_DESCRIPTION("Please wait while we take you to your uploads…"),
    UPLOAD_PENDING_DESCRIPTION("Your files were successfully uploaded and are awaiting approval."),

    /**
     * These PHOTOS_ twins are picked by get when the type prefix is "PHOTOS", e.g. FILES.get()
     * then returns "Photos"; a name with no twin keeps its plain text.
     */
    PHOTOS_UPLOAD_HEADER("Photos to Upload"),
    PHOTOS_DRAG_OUT_INSTRUCTIONS("Drag photos out to remove them"),
    PHOTOS_DRAG_IN_INSTRUCTIONS("Drag Photos Here"),
    PHOTOS_SELECT_INSTRUCTIONS("Select a Photo"),
    PHOTOS_FILES("Photos"),
    PHOTOS_UPLOADING_STATUS("Uploading Photo ${0} of ${1}"),


    PHOTOS_ERROR_TOO_MANY_TITLE("Too Many Photos"),
    PHOTOS_ERROR_TOO_MANY_DESCRIPTION("We're sorry, but you can only upload ${0} photos at a time."),
    PHOTOS_ERROR_CONTENT_TYPE_NOT_ALLOWED_DESCRIPTION("We're sorry, but photo uploading has been disabled."),
    PHOTOS_ERROR_UNSUPPORTED_FORMAT_DESCRIPTION("We're sorry, but you can only upload .jpg, .gif, .bmp or .png format images."),
    PHOTOS_ERROR_UNSUPPORTED_FILE_DESCRIPTION("${0} is not a .jpg, .gif, .bmp or .png file."),
    PHOTOS_BATCH_EDITOR_LABEL("Edit Information for All Photos"),
    PHOTOS_APPLY_THIS_INFO("Apply this info to the photos below"),
    /**
     * Makes the same choice as the general variant, worded for photos; with a parameter the
     * message still reads "the %s file".
     */
    PHOTOS_ERROR_UPLOAD_UNEXPECTED_DESCRIPTION(null) {
            @Override
            protected String getValue(String... parameters) {
                if (parameters.length == 0) {
                    return "There appears to be a problem with the photo at the top of the list." +
                           " Please remove it before uploading the rest of your photos.";
                }
                return String.format("There appears to be a problem with the %s file." +
                                     " Please remove it from the list before uploading the rest of your photos.",
                                     parameters[0]);
            }
    },
    PHOTOS_UPLOAD_SUCCESSFUL_DESCRIPTION("Please wait while we take you to your photos…"),
    PHOTOS_UPLOAD_PENDING_DESCRIPTION("Your photos were successfully uploaded and are awaiting approval."),
    PHOTOS_UPLOAD_LIMIT_WARNING("You can upload ${0} photos"),
    /**
     * With prefix "PHOTOS", UPLOAD_LIMIT_COUNTDOWN.get("1") reaches this constant and returns "You
     * can upload 1 more photo."
     */
    PHOTOS_UPLOAD_LIMIT_COUNTDOWN(null) {
        @Override
        protected String getValue(String... parameters) {
            int remaining = Integer.parseInt(parameters[0]);
            switch(remaining) {
                case 0:
                    return "You've added the maximum number of photos.";
                case 1:
                    return "You can upload 1 more photo.";
                default:
                    return ("You can upload " + remaining + " more photos.");
            }
        }
    },
    PHOTOS_I_HAVE_THE_RIGHT("I have the right to upload these photos under the <a href='http://www.uploader-site.example/about/tos.html'>Terms of Service</a>"),

    /**
     * These are picked under the prefix "VIDEOS" in the same way, e.g. VIDEOS_UPLOADING_STATUS
     * with ("3", "4") gives "Uploading Video 3 of 4".
     */
    VIDEOS_UPLOAD_HEADER("Videos to Upload"),
    VIDEOS_DRAG_OUT_INSTRUCTIONS("Drag videos out to remove them"),
    VIDEOS_DRAG_IN_INSTRUCTIONS("Drag Videos Here"),
    VIDEOS_SELECT_INSTRUCTIONS("Select a Video"),
    VIDEOS_FILES("Videos"),
    VIDEOS_UPLOADING_STATUS("Uploading Video ${0} of ${1}"),

    VIDEOS_ERROR_TOO_MANY_TITLE("Too Many Videos"),
    VIDEOS_ERROR_TOO_MANY_DESCRIPTION("We're sorry, but you can only upload ${0} videos at a time."),
    VIDEOS_ERROR_CONTENT_TYPE_NOT_ALLOWED_DESCRIPTION("We're sorry, but video uploading has been disabled."),
    VIDEOS_ERROR_UNSUPPORTED_FORMAT_DESCRIPTION("We're sorry, but you can only upload .avi, .mov, .mp4, .wmv or .mpg format videos."),
    VIDEOS_ERROR_UNSUPPORTED_FILE_DESCRIPTION("${0} is not a .avi, .mov, .mp4, .wmv or .mpg file."),
    VIDEOS_BATCH_EDITOR_LABEL("Edit Information for All Videos"),
    VIDEOS_APPLY_THIS_INFO("Apply this info to the videos below"),
    VIDEOS_ERROR_UPLOAD_UNEXPECTED_DESCRIPTION(null) {
            @Override
            protected String getValue(String... parameters) {
                if (parameters.length == 0) {
                    return "There appears to be a problem with the video at the top of the list." +
                           " Please remove it before uploading the rest of your videos.";
                }
                return String.format("There appears to be a problem with the %s file." +
                                     " Please remove it from the list before uploading the rest of your videos.",
                                     parameters[0]);
            }
    },
    VIDEOS_UPLOAD_SUCCESSFUL_DESCRIPTION("Please wait while we take you to your videos…"),
    VIDEOS_UPLOAD_PENDING_DESCRIPTION("Your videos were successfully uploaded and are awaiting approval."),
    VIDEOS_UPLOAD_LIMIT_WARNING("You can upload ${0} videos"),
    VIDEOS_UPLOAD_LIMIT_COUNTDOWN(null) {
        @Override
        protected String getValue(String... parameters) {
            int remaining = Integer.parseInt(parameters[0]);
            switch(remaining) {
                case 0:
                    return "You've added the maximum number of videos.";
                case 1:
                    return "You can upload 1 more video.";
                default:
                    return ("You can upload " + remaining + " more videos.");
            }
        }
    },
    VIDEOS_I_HAVE_THE_RIGHT("I have the right to upload these videos under the <a href='http://www.uploader-site.example/about/tos.html'>Terms of Service</a>"),



    /**
     * The MUSIC group also has a title twin, so under the prefix "MUSIC" TITLE_PROPERTY reads
     * "Song Title".
     */
    MUSIC_UPLOAD_HEADER("Songs to Upload"),
    MUSIC_TITLE_PROPERTY("Song Title"),
    MUSIC_DRAG_OUT_INSTRUCTIONS("Drag songs out to remove them"),
    MUSIC_DRAG_IN_INSTRUCTIONS("Drag Songs Here"),
    MUSIC_SELECT_INSTRUCTIONS("Select a Song"),
    MUSIC_FILES("Songs"),
    MUSIC_UPLOADING_STATUS("Uploading Song ${0} of ${1}"),

    MUSIC_ERROR_TOO_MANY_TITLE("Too Many Songs"),
    MUSIC_ERROR_TOO_MANY_DESCRIPTION("We're sorry, but you can only upload ${0} songs at a time."),
    MUSIC_ERROR_CONTENT_TYPE_NOT_ALLOWED_DESCRIPTION("We're sorry, but song uploading has been disabled."),
    MUSIC_ERROR_UNSUPPORTED_FORMAT_DESCRIPTION("We're sorry, but you can only upload .mp3 format songs."),
    MUSIC_ERROR_UNSUPPORTED_FILE_DESCRIPTION("${0} is not a .mp3 file."),
    MUSIC_BATCH_EDITOR_LABEL("Edit Information for All Songs"),
    MUSIC_APPLY_THIS_INFO("Apply this info to the songs below"),
    MUSIC_ERROR_UPLOAD_UNEXPECTED_DESCRIPTION(null) {
            @Override
            protected String getValue(String... parameters) {
                if (parameters.length == 0) {
                    return "There appears to be a problem with the song at the top of the list." +
                           " Please remove it before uploading the rest of your songs.";
                }
                return String.format("There appears to be a problem with the %s file." +
                                     " Please remove it from the list before uploading the rest of your songs.",
                                     parameters[0]);
            }
    },
    MUSIC_UPLOAD_SUCCESSFUL_DESCRIPTION("Please wait while we take you to your songs…"),
    MUSIC_UPLOAD_PENDING_DESCRIPTION("Your songs were successfully uploaded and are awaiting approval."),
    MUSIC_UPLOAD_LIMIT_WARNING("You can upload ${0} songs"),
    /**
     * Counts 0 and 1 get their own sentences, and any other count is written into the plural
     * sentence.
     */
    MUSIC_UPLOAD_LIMIT_COUNTDOWN(null) {
        @Override
        protected String getValue(String... parameters) {
            int remaining = Integer.parseInt(parameters[0]);
            switch(remaining) {
                case 0:
                    return "You've added the maximum number of songs.";
                case 1:
                    return "You can upload 1 more song.";
                default:
                    return ("You can upload " + remaining + " more songs.");
            }
        }
    },
    MUSIC_I_HAVE_THE_RIGHT("I have the right to upload these songs under the <a href='http://www.uploader-site.example/about/tos.html'>Terms of Service</a>");


    private static final Logger log = Logger.getLogger(Strings.class);

    /**
     * English default, or null for the constants whose getValue override ignores it.
     */
    private String value;
    /**
     * Id passed to xg.uploader.nls.text, built once in the constructor.
     */
    private String jsName;
    /**
     * Keyed by the parameters, so a call with the same parameters gets the string found before.
     */
    private Map<List<String>, String> cached = new HashMap<List<String>, String>();

    /**
     * This is null until setTypePrefix runs, so get looks for "null_NAME", which no constant is
     * named, and each constant uses its own text.
     */
    private static String typePrefix;
    /**
     * While this is null, findValue skips JS and uses the English default.
     */
    private static JSObject window = null;

    /**
     * Sets the type prefix for all string keys retrieved. A key "PREFIX_NAME" is looked up first and, if no such
     * key exists, the plain "NAME" key is used.
     * @param typePrefix    the type prefix (e.g. "PHOTOS" or "VIDEOS")
     * @see     #get(String...)
     */
    public static void setTypePrefix(String typePrefix) {
        Strings.typePrefix = typePrefix;
    }

    /**
     * Sets the JavaScript object to use when retrieving XJS string IDs. If this window is set with a non-null
     * object, all Strings above first try their corresponding XJS IDs (for example UPLOADING_LABEL
     * uses the ID "uploadingLabel").
     *
     * @param window  a JavaScript object
     */
    public static void setWindow(JSObject window) {
        Strings.window = window;
    }

    private Strings(String value) {
        this.value = value;

        // Derive the camel-case JS name from the constant name, e.g. UPLOADING_LABEL -> uploadingLabel
        final StringBuilder camelCase = new StringBuilder();
        boolean capitalize = false;
        // toString is not overridden, so here it returns the constant name; each
        // underscore-separated part needs at least one character because charAt(0) is read, e.g.
        // CC_BY_X splits into CC, BY and X and becomes ccByX.
        for(String part : toString().split("_")) {
            if(capitalize) {
                camelCase.append(Character.toUpperCase(part.charAt(0)));
            } else {
                camelCase.append(Character.toLowerCase(part.charAt(0)));
            }
            // Only the first part starts in lower case; each later part starts in upper case.
            capitalize = true;

            // The rest of each part is lower-cased, so MUSIC_I_HAVE_THE_RIGHT becomes
            // musicIHaveTheRight.
            camelCase.append(part.substring(1).toLowerCase());
        }

        jsName = camelCase.toString();
    }

    /**
     * @param parameters    the parameters to insert into the string.
     *
     * @return the string for this Strings element; if there is an enabled JS bridge, it returns the
     * XJS counterpart of this string. Otherwise, each placeholder ${i} is replaced with the parameter
     * at index i. The XJS variables take precedence over English variables, as they are dynamically
     * updated based on the user's locale.
     *
     */
    public String get(String... parameters) {
        // The prefix "PHOTOS" and the constant FILES give "PHOTOS_FILES"; values() is scanned
        // linearly on every call.
        final String typeKey = String.format("%s_%s", typePrefix, this);
        for(Strings s : values()) {
            if(s.toString().equals(typeKey)) {
                // The twin's own cache and JS id are used, not this constant's.
                return s.findValue(parameters);
            }
        }

        // Also reached when get is called on a prefixed constant itself, since a key like
        // "PHOTOS_PHOTOS_FILES" matches nothing.
        return findValue(parameters);
    }

    /**
     * @see #get(String...)
     *
     * @return the string for this Strings element.
     */
    public String get() {
        // An empty array gives an empty cache key and leaves any ${i} placeholders in place.
        return get(new String[0]);
    }

    private String findValue(String... parameters) {
        // Arrays.asList compares by elements, so separate calls with equal parameter values hit
        // the same cache entry.
        final List<String> key = Arrays.asList(parameters);
        String value = cached.get(key);
        if (value != null) {
            return value;
        }

        if (window != null) {
            try {
                final StringBuilder js = new StringBuilder();
                js.append("try {");
                // The built script reads try {xg.uploader.nls.text('jsName',
                // decodeURIComponent('p0'), ...)} catch (e) { ''; }, so a JS error yields an empty
                // string instead of an exception.
                js.append("xg.uploader.nls.text('").append(jsName).append("'");
                // URLEncoder turns spaces into "+", which decodeURIComponent would keep, hence the
                // switch to %20; quotes are percent-encoded as well, e.g. my photo's.jpg is sent
                // as my%20photo%27s.jpg.
                for (String parameter : parameters) {
                    // URL-encode parameters so they are safe inside the JS string literal
                    js.append(", decodeURIComponent('").append(URLEncoder.encode(parameter, "UTF-8").replace("+", "%20")).append("')");
                }
                js.append(")");
                js.append("} catch (e) { ''; }");

                if (log.isDebugEnabled()) {
                    log.debug(String.format("Executing JS: %s", js.toString()));
                }
                // eval gives back the script's last value: the nls result, or the '' from the
                // catch.
                final Object result = window.eval(js.toString());
                // A null or empty result counts as not found and falls through to the English
                // default.
                if(result != null && result.toString().length() > 0) {
                    // We can cache this because it's from XJS so it's not changing at runtime.
                    value = result.toString();
                    cached.put(key, value);
                    return value;
                }

            } catch(Exception e) {
                log.info(String.format("Failed to retrieve JS string for %s", jsName), e);
            }

            // Reached after an empty result and after an exception alike.
            log.info(String.format("Failed to retrieve JS string for %s", jsName));
        }

        // The English result is cached too, so for this constant and these parameters JS is not
        // asked again even if a window is set later.
        value = getValue(parameters);
        cached.put(key, value);
        return value;
    }

    /**
     * The constants with a null default override this in their own class bodies. Each ${i} is
     * replaced literally through String.replace, e.g. "Uploading ${0} of ${1}" with ("2") becomes
     * "Uploading 2 of ${1}"; parameters beyond the placeholders are ignored.
     */
    protected String getValue(String... parameters) {
        String value = this.value;
        for (int i = 0; i < parameters.length; i++) {
            value = value.replace("${" + i + "}", parameters[i]);
        }

        return value;
    }
}
