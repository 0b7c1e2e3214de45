/*
 * Plain HttpBatchSender with the default OkHttp client and Gson adapter.
 */
package ru.pelraro.channel.xray.delivery

class DefaultBatchSender(batchUrl: String) : HttpBatchSender(batchUrl)
