/*
 * Static shortcuts that look up a title and a message from Strings entries, format both with the
 * same params, and pass the resulting text to an Alerter. The shorter overloads fill in a single
 * OKAY button and a callback that ignores the choice, so callers only name the alert kind, the two
 * entries and any params.
 */
package ning.uploader.alerter;

import ning.uploader.resources.Strings;

public class AlerterHelper
{
    public static Popup info(Alerter alerter, Strings title, Strings message, Choices choices, Callback callback, String ... params)
    {
        return alerter.info(title.get(params), message.get(params), choices, callback);
    }

    public static Popup warning(Alerter alerter, Strings title, Strings message, Choices choices, Callback callback, String ... params)
    {
        return alerter.warning(title.get(params), message.get(params), choices, callback);
    }

    public static Popup error(Alerter alerter, Strings title, Strings message, Choices choices, Callback callback, String ... params)
    {
        return alerter.error(title.get(params), message.get(params), choices, callback);
    }

    /**
     * The same params array is handed to both title and message, so each entry receives the full
     * argument list.
     */
    public static Popup info(Alerter alerter, Strings title, Strings message, String ... params)
    {
        return info(alerter, title, message, Choices.OKAY, Callback.NO_OP, params);
    }

    public static Popup warning(Alerter alerter, Strings title, Strings message, String ... params)
    {
        return warning(alerter, title, message, Choices.OKAY, Callback.NO_OP, params);
    }

    public static Popup error(Alerter alerter, Strings title, Strings message, String ... params)
    {
        return error(alerter, title, message, Choices.OKAY, Callback.NO_OP, params);
    }
}
