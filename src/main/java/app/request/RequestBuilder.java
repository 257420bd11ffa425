package app.request;

import headers.HeaderSet;

import http.HeaderSpec;
import http.ClientOptionsBuilder;
import http.HttpClient;
import http.HeaderSource;
import http.HttpUrl;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.PlayerEventTask;

import playback.PlaybackException;

import clock.ClockHandler;
import clock.RefreshCallback;
import clock.RefreshTask;

import intrinsics.KotlinIntrinsics;

public final class RequestBuilder {
    public Object client;
    public Object target; // HttpUrl in build(), ClockHandler in refresh()
    public Object extras; // List in build(), ClockHandler in refresh()
    public boolean ready;
    public boolean active;

    public Request build() {
        HttpClient oldClient = (HttpClient) client;
        if (oldClient == null) {
            throw new NullPointerException("client not set");
        }

        ClientOptionsBuilder builder = new ClientOptionsBuilder();
        builder.option1 = oldClient.option1;
        builder.option2 = oldClient.option2;
        PlaybackException.addAllTo(builder.option3, oldClient.option3);
        PlaybackException.addAllTo(builder.option4, oldClient.option4);
        builder.option5 = oldClient.option5;
        builder.option6 = oldClient.option6;
        builder.option7 = oldClient.option7;
        builder.option8 = oldClient.option8;
        builder.option9 = oldClient.option9;
        builder.option10 = oldClient.option10;
        builder.option11 = oldClient.option11;
        builder.headers = oldClient.headers;
        builder.option13 = oldClient.option13;
        builder.option14 = oldClient.option14;
        builder.option15 = oldClient.option15;
        builder.option16 = oldClient.option16;
        builder.option17 = oldClient.option17;
        builder.option18 = oldClient.option18;
        builder.option19 = oldClient.option19;
        builder.option20 = oldClient.option20;
        builder.option21 = oldClient.option21;
        builder.option22 = oldClient.option22;
        builder.option23 = oldClient.option23;
        builder.option24 = oldClient.option24;
        builder.option25 = oldClient.option25;
        builder.option26 = oldClient.option26;
        builder.option27 = oldClient.option27;
        builder.cache = oldClient.cache;

        HeaderSpec headerSpec = Request.defaultHeaders;

        List extrasList = (List) extras;
        HeaderSource source;
        if (extrasList != null) {
            HttpUrl url = (HttpUrl) target;
            KotlinIntrinsics.checkNotNull(url);
            String path = url.path;
            source = new HeaderSet(path, extrasList);
        } else {
            source = HeaderSource.EMPTY;
        }
        // A changed source invalidates the cached value
        if (!source.equals(builder.headers)) {
            builder.cache = null;
        }
        builder.headers = source;

        HttpClient newClient = new HttpClient(builder);
        HttpUrl url = (HttpUrl) target;
        if (url == null) {
            throw new IllegalStateException("url not set");
        }

        boolean readyFlag = ready;
        boolean activeFlag = active;
        return new Request(newClient, url, readyFlag, activeFlag);
    }

    public void refresh(boolean immediate, boolean visible) {
        ClockHandler handler = (ClockHandler) target;
        if (immediate && visible) {
            handler.post(new RefreshCallback(this, immediate, visible));
            return;
        }

        AtomicBoolean atomic = new AtomicBoolean(true);
        ClockHandler timer = (ClockHandler) extras;
        PlayerEventTask task = new PlayerEventTask(11, this, atomic);
        timer.handler.postDelayed(task, 1000L);
        handler.post(new RefreshTask(this, atomic, immediate, visible));
    }

    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            if (ready) {
                refresh(true, active);
            }
        }
    }
}
