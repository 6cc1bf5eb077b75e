// Stand-in for ExoPlayer's extension-rtmp (com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory), which no
// registry serves (it wraps a native RTMP client): its data sources refuse to open, with an IOException that the
// player reports as a source error.
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class RtmpDataSourceFactory implements DataSource.Factory {
    @Override
    public DataSource createDataSource() {
        return new BaseDataSource(true) {
            @Override
            public long open(DataSpec dataSpec) throws IOException {
                throw new IOException("RTMP streams are not supported here: " + dataSpec.uri);
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                throw new IOException("RTMP data source is not open");
            }

            @Override
            public Uri getUri() {
                return null;
            }

            @Override
            public void close() {
            }
        };
    }
}
