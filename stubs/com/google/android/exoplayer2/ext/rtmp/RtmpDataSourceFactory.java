// Stand-in for ExoPlayer's RTMP extension (not served in any version): no RTMP client is served, so its data sources refuse to open and the player reports a source error.
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

public final class RtmpDataSourceFactory implements DataSource.Factory {

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private Uri uri;

            @Override
            public void addTransferListener(TransferListener transferListener) {
            }

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                throw new IOException("no RTMP client to open " + dataSpec.uri);
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                throw new IOException("not opened");
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() {
                uri = null;
            }
        };
    }
}
