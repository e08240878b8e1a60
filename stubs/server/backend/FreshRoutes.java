// 后端替身（代替 app 的后端 BASE_URL）：新鲜事——列表、发布（文字和最多 6 张图片）、赞、评论、删除（FreshThingsActivity、FreshAddActivity）。
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreshRoutes {

    public static class Fresh {
        public int fresh_id;
        public int user_id;
        public String content;
        /** 上传的图片（字段名 img0..img5）的地址 */
        public final List<String> imgs = new ArrayList<String>();
        public final Set<Integer> zans = new HashSet<Integer>();
        public final List<Comment> comments = new ArrayList<Comment>();
        public long time;
    }

    public static class Comment {
        public int comment_id;
        public int user_id;
        public String comment;
    }

    static final List<Fresh> posts = new ArrayList<Fresh>();
    /** 上传的图片内容，按地址 */
    static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private static int lastId;

    public static void register() {
        Backend.route("/nv/fresh/list", req -> list(req));
        Backend.route("/e/v/fresh/add_fresh", req -> addFresh(req));
        Backend.route("/e/v/fresh/zan", req -> zan(req));
        Backend.route("/e/v/fresh/add_comment", req -> addComment(req));
        Backend.route("/e/v/fresh/del_comment", req -> deleteComment(req));
        Backend.route("/e/v/fresh/del_fresh", req -> deleteFresh(req));
    }

    /** 发一条新鲜事，imgs 是图片地址 */
    public static synchronized Fresh add(User user, String content, List<String> imgs) {
        Fresh fresh = new Fresh();
        fresh.fresh_id = ++lastId;
        fresh.user_id = user.user_id;
        fresh.content = content;
        fresh.imgs.addAll(imgs);
        fresh.time = System.currentTimeMillis();
        posts.add(0, fresh);
        return fresh;
    }

    static synchronized Fresh find(int freshId) {
        for (Fresh fresh : posts) {
            if (fresh.fresh_id == freshId) {
                return fresh;
            }
        }
        return null;
    }

    /** page（从 1 起）, pagesize, target_user_id（登录时）：data.fresh_list[]，新的在前 */
    static synchronized JSONObject list(Request req) throws Exception {
        int viewer = req.body.optInt("target_user_id", 0);
        JSONArray list = new JSONArray();
        for (Fresh fresh : req.page(posts)) {
            User author = Store.userById(fresh.user_id);
            JSONObject json = new JSONObject();
            json.put("fresh_id", fresh.fresh_id);
            json.put("user_name", author == null ? "" : author.username);
            json.put("head_img", author == null ? "" : author.logo_url);
            json.put("content", fresh.content);
            json.put("create_time", Backend.time(fresh.time));
            for (int j = 0; j < fresh.imgs.size(); j++) {
                json.put("img" + j, fresh.imgs.get(j));
                json.put("b_img" + j, fresh.imgs.get(j));
            }
            json.put("can_del_fresh", viewer != 0 && viewer == fresh.user_id);
            json.put("can_zan", !fresh.zans.contains(viewer));
            json.put("zan_count", fresh.zans.size());
            json.put("comments", comments(fresh, viewer));
            list.put(json);
        }
        JSONObject data = new JSONObject();
        data.put("fresh_list", list);
        return Backend.ok(data);
    }

    /** content, 文件 img0..img5：发布 */
    static synchronized JSONObject addFresh(Request req) throws Exception {
        String content = req.body.optString("content").trim();
        if (content.length() == 0 && req.files.isEmpty()) {
            return Backend.fail("内容不能为空");
        }
        List<String> imgs = new ArrayList<String>();
        for (int i = 0; i < 6; i++) {
            byte[] picture = req.files.get("img" + i);
            if (picture != null) {
                String url = "/upload/fresh/" + (lastId + 1) + "_" + i + ".jpg";
                pictures.put(url, picture);
                imgs.add(url);
            }
        }
        Fresh fresh = add(req.user, content, imgs);
        JSONObject data = new JSONObject();
        data.put("fresh_id", fresh.fresh_id);
        return Backend.ok(data);
    }

    /** fresh_id：赞一次，data.zan_count */
    static synchronized JSONObject zan(Request req) throws Exception {
        Fresh fresh = find(req.body.optInt("fresh_id"));
        if (fresh == null) {
            return Backend.fail("新鲜事不存在");
        }
        if (!fresh.zans.add(req.user.user_id)) {
            return Backend.fail("已赞过");
        }
        JSONObject data = new JSONObject();
        data.put("zan_count", fresh.zans.size());
        return Backend.ok(data);
    }

    /** content, fresh_id：data.comments[] */
    static synchronized JSONObject addComment(Request req) throws Exception {
        Fresh fresh = find(req.body.optInt("fresh_id"));
        if (fresh == null) {
            return Backend.fail("新鲜事不存在");
        }
        String text = req.body.optString("content").trim();
        if (text.length() == 0) {
            return Backend.fail("评论不能为空");
        }
        Comment comment = new Comment();
        comment.comment_id = ++lastId;
        comment.user_id = req.user.user_id;
        comment.comment = text;
        fresh.comments.add(comment);
        JSONObject data = new JSONObject();
        data.put("comments", comments(fresh, req.user.user_id));
        return Backend.ok(data);
    }

    /** fresh_review_id（评论 id）, fresh_id：只删自己的评论，data.comments[] */
    static synchronized JSONObject deleteComment(Request req) throws Exception {
        Fresh fresh = find(req.body.optInt("fresh_id"));
        if (fresh == null) {
            return Backend.fail("新鲜事不存在");
        }
        int commentId = req.body.optInt("fresh_review_id");
        Comment found = null;
        for (Comment comment : fresh.comments) {
            if (comment.comment_id == commentId) {
                found = comment;
            }
        }
        if (found == null) {
            return Backend.fail("评论不存在");
        }
        if (found.user_id != req.user.user_id) {
            return Backend.fail("只能删除自己的评论");
        }
        fresh.comments.remove(found);
        JSONObject data = new JSONObject();
        data.put("comments", comments(fresh, req.user.user_id));
        return Backend.ok(data);
    }

    /** fresh_id：只删自己的新鲜事 */
    static synchronized JSONObject deleteFresh(Request req) throws Exception {
        Fresh fresh = find(req.body.optInt("fresh_id"));
        if (fresh == null) {
            return Backend.fail("新鲜事不存在");
        }
        if (fresh.user_id != req.user.user_id) {
            return Backend.fail("只能删除自己的新鲜事");
        }
        posts.remove(fresh);
        return Backend.ok(new JSONObject());
    }

    /** [{comment_id, comment, comment_name, can_del_comment}]，viewer 能删自己的 */
    static JSONArray comments(Fresh fresh, int viewer) throws Exception {
        JSONArray array = new JSONArray();
        for (Comment comment : fresh.comments) {
            User author = Store.userById(comment.user_id);
            JSONObject json = new JSONObject();
            json.put("comment_id", comment.comment_id);
            json.put("comment", comment.comment);
            json.put("comment_name", author == null ? "" : author.username);
            json.put("can_del_comment", viewer != 0 && viewer == comment.user_id);
            array.put(json);
        }
        return array;
    }
}
