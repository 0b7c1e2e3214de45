/*
 * Stands in for the channel API server (IChannelApi) in runs and tests: catalogue from
 * stubs/data, with favourites, discommends, ratings, last-seen, search and paging kept in memory.
 */
package stubs.server

class ChannelApi : StubApi {
    override fun register(server: StubServer) {
    }
}
