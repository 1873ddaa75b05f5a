// Part of the cloud stand-in (test host): the video service's media API.
package standin.cloud;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * POST {@value #PATH}, form fields as the app sends them (command, token, playlist_id or video_id,
 * ...), answered from the data folder's videos/ in JSON:
 * <ul>
 * <li>find_playlist_by_id: videos/&lt;playlist_id&gt;.json as it is ("${base}" becomes the
 * stand-in's base URL), {"videos":[{"id", "name", "shortDescription", "longDescription",
 * "thumbnailURL", "length", "FLVURL"}...]}.</li>
 * <li>find_video_by_id: {"id", "FLVURL"} when videos/&lt;video_id&gt;.mp4 is there.</li>
 * </ul>
 * Anything else not found: "null", as the service answers. IDs are digits. The files the replies
 * name (videos/&lt;id&gt;.mp4, videos/&lt;id&gt;.png) are served as any other file of the folder.
 */
final class MediaApi implements CloudStandIn.Handler {

	static final String PATH = "/services/library";
	static final String CONTENT_TYPE = "application/json;charset=UTF-8";

	private final CloudStandIn mCloud;

	MediaApi(CloudStandIn cloud) {
		mCloud = cloud;
	}

	@Override
	public void handle(CloudStandIn.Exchange ex) throws IOException {
		Map<String, String> form = ex.form();
		String command = String.valueOf(form.get("command"));
		String id = String.valueOf(form.get("find_video_by_id".equals(command) ? "video_id" : "playlist_id"));
		File playlist = new File(mCloud.dataDir(), "videos/" + id + ".json");
		String body = "null";
		if (!id.matches("\\d+")) {
			// not an ID: nothing of ours
		} else if ("find_playlist_by_id".equals(command) && playlist.isFile()) {
			body = new String(Files.readAllBytes(playlist.toPath()), StandardCharsets.UTF_8);
		} else if ("find_video_by_id".equals(command) && new File(mCloud.dataDir(), "videos/" + id + ".mp4").isFile()) {
			body = "{\"id\":" + id + ",\"FLVURL\":\"${base}videos/" + id + ".mp4\"}";
		}
		ex.reply(200, CONTENT_TYPE, body.replace("${base}", mCloud.baseUrl()));
	}
}
