package com.bytedance.sdk.commonsdk.biz.proguard.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for converting one type of resource into another.
 */
public interface ResourceTranscoder<Z, R> {
  /**
   * Return a {@link Resource} containing the transcoded data, or {@code null} if transcoding
   * failed.
   *
   * @param toTranscode The Resource containing the data we want to transcode.
   * @param options The set of options to apply in case there is relevant metadata in the options
   *     that should be used to convert the data.
   */
  @Nullable
  Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
