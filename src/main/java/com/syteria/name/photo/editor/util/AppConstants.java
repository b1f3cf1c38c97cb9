package com.syteria.name.photo.editor.util;

/**
 * Request codes and preference keys shared by several screens. The request codes stay below
 * 65536 and apart from the literal codes the screens use (108, 222, 292, 315, 393, 444, 555, 666,
 * 777, 888, 9824).
 */
public class AppConstants {
    /** Outgoing share, set-as and view intents. */
    public static final int requestCodeSmall = 100;
    /** The album of saved pictures. */
    public static final int requestCodeMedium = 200;
    /** The ideas browser. */
    public static final int requestCodeLarge = 300;

    /** The messaging token; AppUtils sends it as the token header. */
    public static final String fcmTokenKey = "token";
    /** Followed by the version code: true until that version's first launch has cleared data. */
    public static final String updateVersionKeyPrefix = "update_version_";
    /** The keyboard chosen on the text screen (-1 when never chosen). */
    public static final String languageSwitchPositionKey = "language_switch_position";
}
