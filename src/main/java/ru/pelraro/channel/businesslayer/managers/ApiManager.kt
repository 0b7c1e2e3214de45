/*
 * Runs Retrofit calls with token refresh and retry: handle executes a call, wraps the outcome in a
 * Result and asks handleRequestException whether to try again. Before each attempt
 * checkAccessToken refreshes a mail token that is expiring soon. On authorization failures, a
 * forced refresh plus an auth-check request decides between retrying and logging out. One Mutex
 * serializes the token check and the retry decision across concurrent callers.
 */
package ru.pelraro.channel.businesslayer.managers

import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.inject
import retrofit2.Call
import ru.pelraro.channel.businesslayer.handlers.AuthorizationHandler
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.datalayer.exceptions.ApiException
import ru.pelraro.channel.datalayer.exceptions.AuthorizationException
import ru.pelraro.channel.datalayer.exceptions.TokenException
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.objects.ApiResponse
import ru.pelraro.channel.objects.Result

class ApiManager(private val mClientContext: ClientContext, private val mHandler: AuthorizationHandler, private val mApi: IChannelApi) :
    AbstractManager() {
    protected val mAccountManager: AccountManager by inject()
    /**
     * The Mutex isn't reentrant, so the locked sections call only checkAccessToken(token) and
     * refreshAuth, which take no lock.
     */
    private val mutex = Mutex()

    /**
     * Any throwable, including a null body from the !! and a TokenException from checkAccessToken,
     * is recorded in the Result instead of propagating.
     */
    suspend fun <T> handle(call: Call<ApiResponse<T>>, retry: Boolean = true): Result<T> {
        var taskId = 1
        var resetableCall = call
        while (true) {
            val task = Result<T>(taskId)
            RemoteLogHolder.log("ApiManager","start task: $task")
            try {
                checkAccessToken()
                RemoteLogHolder.log("ApiManager","auth checked: $task")
                val response = resetableCall.execute()
                val body = response.body()!!.getBody()
                RemoteLogHolder.log("ApiManager","complete task: $task")
                task.value = body

            } catch (t: Throwable) {
                t.printStackTrace()
                RemoteLogHolder.log("ApiManager","error task: $task")
                task.fail(t)
            }
            if (handleRequestException(task, retry)) {
                // A Retrofit Call can be executed only once, so each retry runs a clone.
                resetableCall = resetableCall.clone()
                taskId++
                RemoteLogHolder.log("ApiManager","retry task: $task")
            } else {
                RemoteLogHolder.log("ApiManager","return task: $task")
                return task
            }
        }
    }

    @Throws(IOException::class)
    fun isAuthorized(): Boolean {
        val response = mApi.authCheck().execute()
        // Any status other than 200, even another 2xx, counts as unauthorized.
        return response.code() == 200
    }

    protected fun logout() {
        RemoteLogHolder.log("ApiManager","logout")
        mAccountManager.logout(true)
    }

    protected suspend fun <T> handleRequestException(task: Result<T>, retry: Boolean): Boolean {
        mutex.withLock {
            if (task.isSuccess) return false
            // Give up after the third attempt
            if (task.code == 3) return false

            // TokenException and ApiException stop retrying, and a TokenException also logs out;
            // any other error, such as an IOException, is retried.
            when (task.error) {
                is TokenException -> {
                    logout()
                    return false
                }
                is AuthorizationException -> {
                    // Forces a refresh and an auth check, then retries only on a 200 answer;
                    // logout happens only when retry is set and a token exists.
                    val isAuthorized = checkAccessToken(mClientContext.token)
                    if (!isAuthorized && retry && mClientContext.token != null) {
                        logout()
                    }
                    return isAuthorized
                }
                is ApiException -> return false
                else -> return true
            }
        }
    }

    protected suspend fun checkAccessToken() {
        mutex.withLock {
            val token = mClientContext.token ?: return
            try {
                // Only a mail token is refreshed, and only when it is expiring soon.
                when (token.provider) {
                    ClientContext.Providers.mail.name -> refreshAuth(token)
                }
            } catch (ex: Throwable) {
                RemoteLogHolder.log("ApiManager","Check authorization throws exception: ${ex.message}")
                // Other failures, including refreshAuth's AuthorizationException, are only logged,
                // so the request still goes out.
                if (ex is TokenException) throw ex

            }
        }
    }


    /**
     * Returns false for a null token, a non-mail provider or any exception.
     */
    protected fun checkAccessToken(token: ClientContext.Token?): Boolean {
        if (token == null) return false
        return try {
            when (token.provider) {

                ClientContext.Providers.mail.name -> {
                    refreshAuth(token, true)
                    isAuthorized()
                }
                else -> false
            }
        } catch (ex: Throwable) {
            RemoteLogHolder.log("ApiManager","Check authorization throws exception: ${ex.message}")
            (ex as java.lang.Throwable).printStackTrace()
            false
        }
    }

    protected fun refreshAuth(token: ClientContext.Token, force: Boolean = false) {
        val refreshToken = token.refresh
        if (refreshToken == null || refreshToken.isBlank()) return
        // A missing or blank refresh token, or an unforced refresh of a token that isn't expiring
        // soon, leaves the stored token untouched.
        if (!force && !token.isExpiringSoon()) return

        RemoteLogHolder.log("ApiManager","refresh auth: mail")

        val tokens = mHandler.loadMailToken(mClientContext)
        if (tokens == null || !tokens.hasAccessToken) {
            throw AuthorizationException(-1, "Token is not valid")
        }

        mClientContext.setToken(tokens.accessToken, ClientContext.Providers.mail.name, tokens.refreshToken, tokens.expiresIn)
    }

    companion object {
    }
}
