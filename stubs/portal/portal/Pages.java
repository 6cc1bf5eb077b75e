/*
 * Stand-in for the learning portal (not the real server): the plainest working web pages the app's web views open:
 * /dashboard and /portal/ (where sign-in ends), the /m/ H5 pages (orders, coupons, learning chart, live, SPOC members
 * and sign-in, order detail and pay), /pdfviewer/, the course vertical (/h5/coursevertical) and block pages, course "about" pages.
 */
package portal;

import com.google.gson.JsonObject;

import java.util.List;

final class Pages {
    private Pages() {
    }

    private static final java.util.Map<String, String> H5_PAGES = new java.util.LinkedHashMap<>();

    static {
        H5_PAGES.put("postList", "Posts");
        H5_PAGES.put("threadDetail", "Post");
        H5_PAGES.put("responseDetail", "Reply");
        H5_PAGES.put("addResponse", "Reply to the post");
        H5_PAGES.put("addComment", "Comment on the reply");
        H5_PAGES.put("coursevertical", "Unit");
    }

    /** The pages' script: the bridge call, the data the app hands over (window.vm.refreshMainData), and each page. */
    private static final String H5_SCRIPT = ""
            + "var P=new URLSearchParams(location.search),cbs={},n=0,app=function(){return document.getElementById('app');};"
            + "function call(h,a,p,cb){var id='cb'+(n++);cbs[id]=cb;"
            + "JsAndroidBridge.onReceiveMessage(JSON.stringify({handler:h,action:a,parameters:p,callbackId:id,callbackFunction:'window.h5Callback'}));}"
            + "window.h5Callback=function(id,data,x,extra){var cb=cbs[id];if(cb){try{cb(JSON.parse(data||'{}'));}catch(e){cb({});}}};"
            + "function get(path,cb){call('','',{method:'GET',url:location.origin+path},cb);}"
            + "function esc(t){var d=document.createElement('div');d.textContent=t==null?'':t;return d.innerHTML;}"
            + "function open(page,url,data){call('router','openNewPage',{pageName:page,url:url,mainData:data?JSON.stringify(data):null});}"
            + "window.vm={refreshMainData:function(d){var o=typeof d==='string'?JSON.parse(d):d;if(window.vm.show)window.vm.show(o);}};"
            + "window.eventDispatcher=function(name,data){if(/Thread|Comment/.test(name))location.reload();};"
            + "var h5={"
            + "postList:function(){var q='course_id='+encodeURIComponent(P.get('courseId')||'');"
            + "get('/api/discussion/v1/threads?'+q,function(d){var b='<ul>';(d.results||[]).forEach(function(t){"
            + "b+='<li><a href=\"#\" data-id=\"'+esc(t.id)+'\">'+esc(t.title)+'</a> · '+esc(t.nick_name||t.author)+'</li>';});"
            + "app().innerHTML=b+'</ul>';app().querySelectorAll('a').forEach(function(a){a.onclick=function(){var t=(d.results||[]).filter(function(x){return x.id==a.dataset.id;})[0];"
            + "open('threadDetail','threadDetail?courseId='+encodeURIComponent(P.get('courseId')||'')+'&threadId='+encodeURIComponent(t.id),t);return false;};});});},"
            + "threadDetail:function(){var id=P.get('threadId');window.vm.show=function(t){app().innerHTML='<h2>'+esc(t.title)+'</h2><p>'+esc(t.raw_body)+'</p><ul id=\"c\"></ul>'"
            + "+'<button id=\"r\">Reply</button>'+(t.can_delete?'<button id=\"e\">Edit</button>':'');"
            + "document.getElementById('r').onclick=function(){open('addResponse','addResponse?courseId='+encodeURIComponent(t.course_id||'')+'&threadId='+encodeURIComponent(t.id));};"
            + "var e=document.getElementById('e');if(e)e.onclick=function(){call('discussion','editThread',{data:t,isSubportal:P.get('isSubportal')=='true',isAudio:false});};"
            + "get('/api/discussion/v1/comments?thread_id='+encodeURIComponent(t.id),function(d){var b='';(d.results||[]).forEach(function(c){"
            + "b+='<li>'+esc(c.nick_name||c.author)+': '+esc(c.raw_body)+'</li>';});document.getElementById('c').innerHTML=b;});};"
            + "get('/api/discussion/v1/threads/'+encodeURIComponent(id),function(t){window.vm.show(t);});},"
            + "responseDetail:function(){var id=P.get('responseId');get('/api/discussion/v1/comments/'+encodeURIComponent(id),function(d){var b='<ul>';"
            + "(d.results||[]).forEach(function(c){b+='<li>'+esc(c.nick_name||c.author)+': '+esc(c.raw_body)+'</li>';});app().innerHTML=b+'</ul>';});},"
            + "addResponse:function(){var pics=[],audio={path:'',length:0};app().innerHTML='<textarea id=\"t\" rows=\"5\" style=\"width:95%\"></textarea>'"
            + "+'<p><button id=\"v\">Record</button><button id=\"p\">Pictures</button><button id=\"s\">Send</button></p><p id=\"m\" class=\"muted\"></p>';"
            + "document.getElementById('v').onclick=function(){call('common','startRecording',{},function(a){audio=a;document.getElementById('m').textContent='Recording: '+a.length+' s';});};"
            + "document.getElementById('p').onclick=function(){call('common','pickPictures',{},function(l){pics=l;document.getElementById('m').textContent=l.length+' picture(s)';});};"
            + "document.getElementById('s').onclick=function(){call('commonUIHandler','showLoading',{});call('discussion','addResponse',{course_id:P.get('courseId'),"
            + "isSubportal:P.get('isSubportal')=='true',data:{thread_id:P.get('threadId'),rawBody:document.getElementById('t').value,fileUrl:audio.path,"
            + "duration:audio.length,imageUrls:pics,notificationUsers:[]}});};},"
            + "addComment:function(){h5.addResponse();},"
            + "coursevertical:function(){window.vm.show=function(l){var b='';(l||[]).forEach(function(k){"
            + "b+='<p id=\"'+esc(k.block_id)+'\"><a href=\"native://viewcourseware?blockId='+encodeURIComponent(k.block_id)+'\">'+esc(k.display_name)+'</a></p>';});"
            + "app().innerHTML=b;};}};";

    static void register(Router r, Store s) {
        r.get("/dashboard", req -> Resp.html(home(s, req, "Dashboard")));
        r.get("/portal", req -> Resp.html(home(s, req, "Learning portal")));
        r.get("/portal/{rest+}", req -> Resp.html(Web.page("Learning portal", "<p>" + Web.esc(req.param("rest")) + "</p><p><a href=\"/portal/\">Home</a></p>", null)));
        r.get("/m/order", req -> {
            String u = req.user();
            if (u == null) return Resp.html(Web.page("My orders", "<p>Please log in.</p>", null));
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonObject o : s.where("orders", x -> u.equals(Json.str(x, "username")))) {
                b.append("<li><a href=\"/m/order/detail?id=").append(Web.enc(Json.str(o, "number"))).append("\">").append(Web.esc(Json.str(o, "title")))
                        .append("</a> · ").append(Web.esc(Json.str(o, "status"))).append("</li>");
            }
            return Resp.html(Web.page("My orders", b.append("</ul>").toString(), null));
        });
        r.get("/m/order/detail", req -> {
            String u = req.requireUser();
            JsonObject o = s.find("orders", "number", req.q("id"));
            if (o == null || !u.equals(Json.str(o, "username"))) throw Resp.notFound("order");
            return Resp.html(Web.page("Order " + Json.str(o, "number"), "<p>" + Web.esc(Json.str(o, "title")) + " · " + Json.dbl(o, "price", 0) + " CNY · "
                    + Web.esc(Json.str(o, "status")) + "</p><p><a href=\"/m/order/pay?id=" + Web.enc(Json.str(o, "number")) + "\">Pay</a></p>", null));
        });
        r.get("/m/order/pay", req -> {
            String u = req.requireUser();
            JsonObject o = s.find("orders", "number", req.q("id"));
            if (o == null || !u.equals(Json.str(o, "username"))) throw Resp.notFound("order");
            s.add("payment_attempts", Json.obj("number", Json.str(o, "number"), "trade_type", "h5", "time", Json.now()));
            return Resp.html(Web.page("Payment", "<p id=\"pay-result\">Unpaid: this stand-in takes no payments.</p>",
                    "if(window.android&&android.payCancel){try{android.payCancel();}catch(e){}}"));
        });
        r.get("/m/pay", req -> {
            String u = req.requireUser();
            JsonObject o = Commerce.createOrder(s, u, req.q("id", req.q("course_id")));
            return Resp.redirect("/m/order/pay?id=" + Web.enc(Json.str(o, "number")));
        });
        r.get("/m/coupon", req -> {
            String u = req.requireUser();
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonObject v : s.where("vouchers", x -> u.equals(Json.str(x, "username")))) {
                b.append("<li>").append(Web.esc(Json.str(v, "code"))).append(" · ").append(Json.dbl(v, "value", 0)).append(" CNY</li>");
            }
            return Resp.html(Web.page("My coupons", b.append("</ul>").toString(), null));
        });
        r.get("/m/learn/chart", req -> {
            String u = req.requireUser();
            JsonObject d = durations(s, req);
            return Resp.html(Web.page("Learning time", "<pre id=\"chart\">" + Web.esc(Json.GSON.toJson(d)) + "</pre><p class=\"muted\">" + Web.esc(u) + "</p>", null));
        });
        r.get("/m/live/about", req -> {
            JsonObject l = Lives.live(s, req.q("id"));
            return Resp.html(Web.page(Json.str(l, "title"), "<p>" + Web.esc(Json.str(l, "start")) + " – " + Web.esc(Json.str(l, "end")) + "</p>"
                    + "<p>Status: " + Web.esc(Lives.status(l)) + "</p><p><a href=\"/view_live/" + Web.enc(Json.str(l, "uuid")) + "\">Watch</a></p>", null));
        });
        r.get("/m/course/spoc/member", req -> {
            String cid = req.q("id", "");
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonObject e : s.where("enrollments", x -> cid.equals(Json.str(x, "course_id")))) {
                b.append("<li>").append(Web.esc(Json.str(s.user(Json.str(e, "username")), "name"))).append("</li>");
            }
            return Resp.html(Web.page("Class members", b.append("</ul>").toString(), null));
        });
        r.get("/m/course/spoc/sign", req -> {
            String u = req.requireUser();
            String cid = req.q("id", "");
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonObject x : s.where("sign_records", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "course_id")))) {
                b.append("<li>").append(Web.esc(Json.str(x, "event_key"))).append(" · ").append(Web.esc(Json.str(x, "sign_time"))).append("</li>");
            }
            return Resp.html(Web.page("Sign-in records", b.append("</ul>").toString(), null));
        });
        // The H5 pages (h5.mobile.path): the discussion pages the app's H5 container shows and a vertical's unit page (the
        // blocks the app hands over); they read and write through the app's bridge JsAndroidBridge.onReceiveMessage and are
        // answered through window.h5Callback.
        r.get("/h5/{page}", req -> {
            String page = req.param("page");
            if (!H5_PAGES.containsKey(page)) throw Resp.notFound("H5 page " + page);
            return Resp.html(Web.page(H5_PAGES.get(page), "<div id=\"app\" class=\"muted\">Loading…</div>", H5_SCRIPT + "h5." + page + "();"));
        });
        r.get("/m/{rest+}", req -> Resp.html(Web.page("Learning portal", "<p>" + Web.esc(req.param("rest")) + "</p>", null)));
        r.get("/pdfviewer", req -> {
            String file = req.q("file", "");
            return Resp.html(Web.page("PDF", "<p>Block " + Web.esc(req.q("block_id", "")) + "</p><embed src=\"" + Web.esc(file)
                    + "\" type=\"application/pdf\" style=\"width:100%;height:80vh\"><p><a id=\"file\" href=\"" + Web.esc(file) + "\">Open the PDF</a></p>", null));
        });
        r.get("/xblock/{block_id}", req -> {
            JsonObject b = s.block(req.param("block_id"));
            if (b == null) throw Resp.notFound("block");
            String cid = s.courseOfBlock(Json.str(b, "id"));
            String type = Json.str(b, "type");
            StringBuilder body = new StringBuilder();
            List<String> kids = Json.strings(Json.a(b, "children"));
            if (!kids.isEmpty()) {
                for (String k : kids) {
                    JsonObject kb = s.block(k);
                    body.append("<section><h2>").append(Web.esc(Json.str(kb, "display_name"))).append("</h2>").append(leaf(s, req, cid, kb)).append("</section>");
                }
            } else {
                body.append(leaf(s, req, cid, b));
            }
            return Resp.html(Web.page(Json.str(b, "display_name") + " (" + type + ")", body.toString(),
                    "function complete(id){var x=new XMLHttpRequest();x.open('POST','/courses/" + Web.encPath(cid).replace("'", "") + "/xblock/'+encodeURIComponent(id)+'/handler/publish_completion');"
                            + "x.setRequestHeader('Content-Type','application/json');x.send(JSON.stringify({block_key:id,completion:1}));}"));
        });
        r.get("/courses/{course_id}/jump_to/{block_id}", req -> Resp.redirect("/xblock/" + Web.encPath(req.param("block_id"))));
    }

    private static JsonObject durations(Store s, Req req) {
        return Json.obj("user", req.user(), "records", s.where("learning_durations", d -> req.user().equals(Json.str(d, "username"))).size());
    }

    private static String leaf(Store s, Req req, String cid, JsonObject b) {
        String id = Json.str(b, "id");
        String type = Json.str(b, "type");
        String done = "<button onclick=\"complete('" + id.replace("'", "") + "')\">Mark done</button>";
        if (Courses.isVideo(type)) return "<video src=\"" + Media.MP4 + "\" controls playsinline style=\"width:100%\"></video>" + done;
        if ("pdf".equals(type)) return "<p><a href=\"/media/pdf/" + Web.encPath(Json.str(b, "block_id")) + ".pdf\">PDF</a></p>" + done;
        if ("problem".equals(type)) return "<p>What is 2 + 2?</p><input id=\"answer\"><button onclick=\"if(document.getElementById('answer').value=='4')complete('"
                + id.replace("'", "") + "')\">Check</button>";
        if ("discussion".equals(type)) return "<p>Discussion topic " + Web.esc(Discussions.topicIdOf(b)) + "</p>";
        return "<p>" + Web.esc(Json.str(b, "display_name")) + ": reading for this unit.</p>" + done;
    }

    private static String home(Store s, Req req, String title) {
        String u = req.user();
        if (u == null) return Web.page(title, "<p>Not logged in. <a href=\"/auth/login/tpa-saml/?auth_entry=login&next=%2Fdashboard\">Log in</a></p>", null);
        StringBuilder b = new StringBuilder("<p>Welcome, " + Web.esc(Json.str(s.user(u), "name")) + ".</p><ul>");
        for (JsonObject e : s.where("enrollments", x -> u.equals(Json.str(x, "username")))) {
            JsonObject c = s.course(Json.str(e, "course_id"));
            if (c != null) b.append("<li>").append(Web.esc(Json.str(c, "name"))).append(" · ")
                    .append(Courses.progressPercent(s, u, Json.str(c, "id"))).append("%</li>");
        }
        return Web.page(title, b.append("</ul>").toString(), null);
    }
}
