/*
 * Keeps a connection alive by calling reconnect when it is neither connected nor closed. A
 * one-second periodic check and channel-inactive callbacks lead to that check, timeout user events
 * reconnect directly, and shutdown cancels the periodic check.
 */
package net.renvatec.connection;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.location.connection.ConnectionRegistry;
import app.conn.ConnectListener;
import app.schedule.backoff.TimeoutEvent;
import app.net.util.CommonUtils;
import app.conn.session.Connection;

public class ConnectionHandler implements ConnectListener
{
    // 每秒执行一次的例行检查任务
    public ScheduledFuture<?> checkTask;

    public final Connection connection;

    public ConnectionHandler( Connection connection )
    {
        this.connection = connection;
    }

    @Override
    public void onShutdown()
    {
        // checkTask is cancelled and replaced under the same lock, so a shutdown cannot race with
        // a task being scheduled.
        synchronized( this )
        {
            CommonUtils.cancelFuture( checkTask );
        }
    }

    @Override
    public void onConnectStart()
    {
        synchronized( this )
        {
            // Cancelling the previous task first stops repeated connect starts from leaving
            // several checks running.
            CommonUtils.cancelFuture( checkTask );

            checkTask = ConnectionRegistry.getExecutor().scheduleAtFixedRate( () -> {
                reportEvent( "routine check" );
            }, 1, 1, TimeUnit.SECONDS );
        }
    }

    public void reportEvent( String event )
    {
        // A closed connection is left alone, so checks after close do nothing.
        if( !connection.isConnected() && !connection.isClosed() )
        {
            connection.reconnect( event + ", " + connection );
        }
    }

    @Override
    public void onChannelInActive()
    {
        reportEvent( "channelInActive" );
    }

    @Override
    public void onUserEvent( Object event )
    {
        if( event instanceof TimeoutEvent )
        {
            // A TimeoutEvent, such as the one HandshakeHandler fires when no reply arrives in
            // time, forces a reconnect whatever the connection state.
            int code = ( ( TimeoutEvent ) event ).code;
            connection.reconnect( "timeout-" + code );
        }
    }
}
