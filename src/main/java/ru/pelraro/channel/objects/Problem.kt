package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName

class Problem : AbstractObject() {

    @SerializedName("title") private var title = ""
    @SerializedName("custom") private var isCustom = false

    /**
     * getAttachments hands out this mutable list itself, typed as read-only.
     */
    private var attachments = mutableListOf<AttachmentImage>()

    fun getAttachments(): List<AttachmentImage> {
        return attachments
    }

    fun isCustom(): Boolean {
        return isCustom
    }

    fun getCustomData(): CustomData {
        return customData
    }

    fun getTitle(): String {
        return title
    }

    /**
     * Until setCustomData is called, the custom data holds empty strings and no attachments.
     */
    private var customData = CustomData("", "", "", emptyList())

    fun setCustomData(customData: CustomData) {
        this.customData = customData
    }

    /**
     * Every field defaults to empty, and each one except attachments has a setter.
     */
    class CustomData(private var name: String = "",
                     private var email: String = "",
                     private var description: String = "",
                     private var attachments: List<AttachmentImage> = arrayListOf()) : AbstractObject() {

        fun getDescription(): String {
            return description
        }

        fun setDescription(description: String) {
            this.description = description
        }

        fun getEmail(): String {
            return email
        }

        fun setEmail(email: String) {
            this.email = email
        }

        fun setName(name: String) {
            this.name = name
        }

        fun getName(): String {
            return name
        }
    }
}
