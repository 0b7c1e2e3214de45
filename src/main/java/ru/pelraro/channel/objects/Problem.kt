package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName

class Problem : AbstractObject() {

    @SerializedName("title") var title = ""
        private set
    @SerializedName("custom") var isCustom = false
        private set

    /**
     * The images attached to a custom problem; the support form adds and removes them.
     */
    val attachments = mutableListOf<AttachmentImage>()

    /**
     * Until setCustomData is called, the custom data holds empty strings and no attachments.
     */
    var customData = CustomData("", "", "", emptyList())

    /**
     * Every field defaults to empty, and each one except attachments has a setter.
     */
    class CustomData(var name: String = "",
                     var email: String = "",
                     var description: String = "",
                     private var attachments: List<AttachmentImage> = arrayListOf()) : AbstractObject() {
    }
}
