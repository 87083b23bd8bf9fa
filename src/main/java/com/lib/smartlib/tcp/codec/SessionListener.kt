/*
 * Reacts to MINA session events for a MinaClient. A new session triggers authentication at once. A
 * destroyed session triggers a disconnect and a delayed reconnect when the client's state is 103.
 * The three service-level events are ignored.
 */
package com.lib.smartlib.tcp.codec

import android.util.Log
import com.lib.smartlib.tcp.codec.client.MinaClient
import org.apache.mina.core.service.IoService
import org.apache.mina.core.service.IoServiceListener
import org.apache.mina.core.session.IdleStatus
import org.apache.mina.core.session.IoSession

class SessionListener(client: MinaClient) : IoServiceListener {

    private val client = client

    override fun serviceActivated(service: IoService?) {
    }

    override fun serviceDeactivated(service: IoService?) {
    }

    override fun serviceIdle(service: IoService?, idleStatus: IdleStatus?) {
    }

    override fun sessionClosed(session: IoSession?) {
        Log.d("mina", "sessionClosend:" + session?.id)
        Log.d("Mina", "sessionClosend:" + session?.id)
    }

    override fun sessionCreated(session: IoSession?) {
        Log.d("mina", "sessionCreated:" + session?.id)
        Log.d("Mina", "sessionCreated:" + session?.id)
        client.sendAuth()
    }

    override fun sessionDestroyed(session: IoSession?) {
        Log.d("mina", "sessionDestroyed:" + session?.id)
        Log.d("Mina", "sessionDestroyed:" + session?.id)
        // Only state 103 leads to a reconnect, with connectAfter given 30000; in any other state
        // the session stays closed.
        if (client.getState() == 103) {
            client.disconnect()
            client.connectAfter(30000)
        }
    }
}
