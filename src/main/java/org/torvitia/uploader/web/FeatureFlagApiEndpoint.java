package org.torvitia.uploader.web;

import i.n.Continuation;
import j.ResponseBody;
import l.Response;
import l.k0.d;
import l.k0.e_2;

/**
 * Both requests use the same path and query, so if you edit one, edit the other, or the check and
 * the fetch will hit different resources.
 */
public interface FeatureFlagApiEndpoint {

    @d("content/en/stillwaters/photo-uploader.json?sv=2017-04-17&ss=b&srt=o&sp=rl&se=2100-12-01T23:52:37Z&st=2017-12-14T15:52:37Z&spr=https&sig=YOUR_SAS_SIGNATURE")
    Object getUploaderFeatureFlags(Continuation<? super Response<ResponseBody>> continuation);

    @e_2("content/en/stillwaters/photo-uploader.json?sv=2017-04-17&ss=b&srt=o&sp=rl&se=2100-12-01T23:52:37Z&st=2017-12-14T15:52:37Z&spr=https&sig=YOUR_SAS_SIGNATURE")
    Object getUploaderFeatureFlagsHead(Continuation<? super Response<Void>> continuation);
}
