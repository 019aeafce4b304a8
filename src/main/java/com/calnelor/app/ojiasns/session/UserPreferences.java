/*
 * Gives typed access to the private "UserPrefs" shared preferences file, which holds user profile
 * and settings values. Each reader method wraps one key with the default returned when that key is
 * absent. edit() returns an editor whose methods set those keys in a chain, and its changes are
 * staged until the editor is applied. The key strings are all that links a reader method to its
 * editor method, so a key renamed on one side must be renamed on the other.
 */
package com.calnelor.app.ojiasns.session;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class UserPreferences extends SharedPreferencesHelper {

    /**
     * Every instance opens the same file name, so separate instances read and write the same data.
     */
    public UserPreferences(Context context) {
        super(context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Each call builds a new editor over the same file; changes made on it stay staged until that
     * editor is applied.
     */
    public UserPreferencesEditor edit() {
        return new UserPreferencesEditor(getSharedPreferences());
    }

    /**
     * Reads 0L when no id has been stored.
     */
    public LongPrefField id() {
        return longField("id", 0L);
    }

    /**
     * The string readers in this class return an empty string, not null, for an absent key.
     */
    public StringPrefField nick() {
        return stringField("nick", "");
    }

    public StringPrefField head() {
        return stringField("head", "");
    }

    public StringPrefField mobile() {
        return stringField("mobile", "");
    }

    public StringPrefField mySign() {
        return stringField("mySign", "");
    }

    /**
     * Stored as a plain int that defaults to 0 when unset.
     */
    public IntPrefField gender() {
        return intField("gender", 0);
    }

    /**
     * Stored as a long that defaults to 0L when unset.
     */
    public LongPrefField birthday() {
        return longField("birthday", 0L);
    }

    public StringPrefField weiboId() {
        return stringField("weiboId", "");
    }

    public StringPrefField weixinId() {
        return stringField("weixinId", "");
    }

    public StringPrefField qqId() {
        return stringField("qqId", "");
    }

    public StringPrefField weiboNick() {
        return stringField("weiboNick", "");
    }

    public StringPrefField weixinNick() {
        return stringField("weixinNick", "");
    }

    public StringPrefField qqNick() {
        return stringField("qqNick", "");
    }

    /**
     * Kept as one string that defaults to empty; any list structure inside it is up to the
     * callers.
     */
    public StringPrefField manageBarIds() {
        return stringField("manageBarIds", "");
    }

    /**
     * The boolean readers in this class return false for an absent key.
     */
    public BooleanPrefField isAuthor() {
        return booleanField("isAuthor", false);
    }

    public BooleanPrefField barMember() {
        return booleanField("barMember", false);
    }

    /**
     * Both int keys here default to 0 when unset.
     */
    public IntPrefField mentionExt() {
        return intField("mentionExt", 0);
    }

    public IntPrefField reciver() {
        return intField("reciver", 0);
    }

    public BooleanPrefField notifyMessage() {
        return booleanField("notifyMessage", false);
    }

    public BooleanPrefField notifyMessageVoice() {
        return booleanField("notifyMessageVoice", false);
    }

    /**
     * Each method returns a field whose put returns this same editor, so several keys can be set
     * in one chain, such as edit().nick().put("a").gender().put(1).apply(), and written together.
     */
    public static final class UserPreferencesEditor extends EditorHelper<UserPreferencesEditor> {

        /**
         * Package-private, so editors are obtained through UserPreferences.edit().
         */
        UserPreferencesEditor(SharedPreferences preferences) {
            super(preferences);
        }

        public LongPrefEditorField<UserPreferencesEditor> id() {
            return longField("id");
        }

        public StringPrefEditorField<UserPreferencesEditor> nick() {
            return stringField("nick");
        }

        public StringPrefEditorField<UserPreferencesEditor> head() {
            return stringField("head");
        }

        public StringPrefEditorField<UserPreferencesEditor> mobile() {
            return stringField("mobile");
        }

        public StringPrefEditorField<UserPreferencesEditor> mySign() {
            return stringField("mySign");
        }

        public IntPrefEditorField<UserPreferencesEditor> gender() {
            return intField("gender");
        }

        public LongPrefEditorField<UserPreferencesEditor> birthday() {
            return longField("birthday");
        }

        public StringPrefEditorField<UserPreferencesEditor> weiboId() {
            return stringField("weiboId");
        }

        public StringPrefEditorField<UserPreferencesEditor> weixinId() {
            return stringField("weixinId");
        }

        public StringPrefEditorField<UserPreferencesEditor> qqId() {
            return stringField("qqId");
        }

        public StringPrefEditorField<UserPreferencesEditor> weiboNick() {
            return stringField("weiboNick");
        }

        public StringPrefEditorField<UserPreferencesEditor> weixinNick() {
            return stringField("weixinNick");
        }

        public StringPrefEditorField<UserPreferencesEditor> qqNick() {
            return stringField("qqNick");
        }

        public StringPrefEditorField<UserPreferencesEditor> manageBarIds() {
            return stringField("manageBarIds");
        }

        /**
         * Stored as a long under the key "authorId".
         */
        public LongPrefEditorField<UserPreferencesEditor> authorId() {
            return longField("authorId");
        }

        public BooleanPrefEditorField<UserPreferencesEditor> isAuthor() {
            return booleanField("isAuthor");
        }

        public IntPrefEditorField<UserPreferencesEditor> mentionExt() {
            return intField("mentionExt");
        }

        public IntPrefEditorField<UserPreferencesEditor> reciver() {
            return intField("reciver");
        }
    }
}
