/*
 * Queues text messages and sends them through the Wireless Messaging API on a thread that the
 * constructor starts. sendPending appends the current message pair and wakes that thread. run
 * waits while the queue is empty, removes the head entry under the lock and sends it. Each send
 * result goes into lastResult, and once run sees stopped it empties the queue and drops it.
 */
package com;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * SmsSender: sends SMS messages.
 * Runs a background thread so the UI is not blocked during send.
 * Vector holds pending [message, destination] pairs.
 */
public final class SmsSender implements Runnable {

    /**
     * Text body at index 0, destination number at index 1.
     */
    public String[] message;

    public boolean stopped;

    public Vector queue;

    /**
     * Only value 1 is checked by validateState, which sets -1 when the message is incomplete.
     */
    public int state;

    /**
     * Stays 0 until the first send, then holds 1 or 2 as returned by sendSms for the latest
     * message.
     */
    public int lastResult;

    public SmsSender() {
        // The queue must exist before the thread starts, because run reads it at once under the
        // lock.
        queue = new Vector();
        stopped = false;
        lastResult = 0;
        (new Thread(this)).start();
    }

    public final void validateState(String appId, String phone, String imsi, String imei, int op) {
        switch (state) {
            case 0:
            default:
                break;

            case 1: // without a complete message, go to the error state
                if (message == null || message[0] == null || message[1] == null) {
                    state = -1;
                }
                break;

        }
    }

    /**
     * run reads each entry as text at index 0 and number at index 1, so message must hold both.
     */
    public final void sendPending() {
        enqueue(message);
    }

    private synchronized void enqueue(String args[]) {
        queue.addElement(args);
        notify();
    }

    private void dequeue() {
        queue.removeAllElements();
        queue = null;
    }

    public final void run() {
        outer:
        while (!stopped) {
            String text;
            String phone;
            synchronized (this) {
                // A wake-up while stopped is false, or an interrupt, goes back to check the queue
                // again; a wake-up after stopped is set leaves both loops.
                while (queue.size() == 0) {
                    try {
                        wait();
                        if (!stopped) {
                            continue;
                        }
                    } catch (InterruptedException interruptedexception) {
                        continue;
                    }
                    break outer;
                }
                if (stopped) {
                    break;
                }
                text = ((String[]) queue.elementAt(0))[0];
                phone = ((String[]) queue.elementAt(0))[1];
                queue.removeElementAt(0);
            }
            // The send runs outside the lock, so enqueue is not held up while the network call
            // blocks.
            lastResult = sendSms(text, phone);
        }
        dequeue();
    }

    /**
     * Uses javax.wireless.messaging to open an SMS connection and
     * send the specified text to the given number.
     * @param text  message body
     * @param phone destination number
     * @return 1 on success, 2 on failure
     */
    public static final int sendSms(String text, String phone) {
        MessageConnection connection = null;
        TextMessage      message = null;
        String          sms_url = null;
        // The same URL is used to open the connection and as the message address.
        sms_url = "sms://" + phone;

        try {
            connection          = (MessageConnection)Connector.open(sms_url);
            message             = (TextMessage)connection.newMessage("text");
            message.setAddress(sms_url);
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
            return 1;
        } catch(Exception exception) {
            // Closes the connection if it was opened before the failure; an error while closing is
            // ignored, so the result is still 2.
            try {
                if(connection != null)
                    connection.close();
            } catch(Exception closing) {
            }
            return 2;
        } finally {
            // This runs after the return value is fixed, so clearing the locals does not change
            // the result.
            connection = null;
            message   = null;
            sms_url    = null;
        }
    }
}
