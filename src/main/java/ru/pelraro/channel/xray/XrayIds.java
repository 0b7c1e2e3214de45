/*
 * Holds three integer constants, referenced by name, for xray batch URL, environment and project.
 */
package ru.pelraro.channel.xray;

public final class XrayIds {
    public static final int xray_batch_url = 2131886739;
    public static final int xray_environment = 2131886740;
    public static final int xray_project = 2131886741;
}
