// Stand-in for the chuangyuan.ycj.videolibrary (yjPlay) player library, which no registry serves.
package chuangyuan.ycj.videolibrary.listener;

import com.google.android.exoplayer2.upstream.DataSource;

/** Supplies the data source factory that the player reads media through. */
public interface DataSourceListener {
    DataSource.Factory getDataSourceFactory();
}
