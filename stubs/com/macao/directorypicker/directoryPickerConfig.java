/*
 * Stand-in for the directory picker library, which no registry here serves: the extra keys that
 * SettingsFragment uses, each the name of its constant.
 */
package com.macao.directorypicker;

public enum directoryPickerConfig {
    ALLOW_READ_EXTERNAL_STORAGE,
    ACTIVITY_CODE_REQUEST,
    GET_DIRECTORY_FROM_RESULTS
}
