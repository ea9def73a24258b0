package com.tellalio.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * Part of the backend stand-in: the groups and challenges pages of the app's website, plain pages
 * with the links and script functions the app's web integration looks for. Groups are kept in the
 * "groups" collection ({id, name, photo, pending}: pending ones wait for approval and show on the
 * pending page), challenges in "challenges" ({id, name, friends}). A popup is a page fragment
 * "#popup-...".
 */
class CommunityArea implements BackendServer.Area {
    static final String GROUPS = "groups";
    static final String CHALLENGES = "challenges";

    private static final String POPUP_STYLE = "<style>.popup{display:none}.popup:target{display:block}</style>";
    private static final String POST_SCRIPT = "function post(path,body){return fetch(path,{method:'POST',body:JSON.stringify(body)})"
            + ".then(function(r){return r.json();});}";

    @Override
    public void register(BackendServer server) {
        server.on("GET", "/groups", call -> SupportArea.page("Groups", list(call, GROUPS, false)
                + "<p><a href=\"/groups/pending\">Pending groups</a></p><p><a href=\"/groups/create\">Create a group</a></p>"
                + "<script>function openCreateGroupPopup(){location.href='/groups/create';}</script>"));
        server.on("GET", "/groups/pending", call -> SupportArea.page("Pending groups", list(call, GROUPS, true)
                + "<p><a href=\"/groups\">All groups</a></p>"));
        server.on("GET", "/groups/create", call -> SupportArea.page("Create a group",
                "<input id=\"name\" placeholder=\"Name\"><br><input id=\"photo\" type=\"file\" accept=\"image/*\"><br>"
                        + "<button onclick=\"create()\">Create</button> <a href=\"/groups\">Cancel</a><script>" + POST_SCRIPT
                        + "function create(){var file=document.getElementById('photo').files[0];if(!file){send('');return;}"
                        + "var reader=new FileReader();reader.onload=function(){send(reader.result);};reader.readAsDataURL(file);}"
                        + "function send(photo){post('/groups',{name:document.getElementById('name').value,photo:photo})"
                        + ".then(function(g){location.replace('/groups/'+g.id);});}</script>"));
        server.on("POST", "/groups", call -> add(call, GROUPS));
        server.on("GET", "/groups/{id}", call -> {
            JsonNode group = find(call, GROUPS);
            String photo = group.path("photo").asText();
            return SupportArea.page(escape(group.path("name").asText()), (photo.isEmpty() ? "" : "<img src=\"" + escape(photo) + "\" width=\"120\">")
                    + "<p><a href=\"#popup-invite\">Invite members</a></p><div id=\"popup-invite\" class=\"popup\">"
                    + "<p>Send your friends the group's link.</p>" + copyLinkButton("group") + " <a href=\"#\">Close</a></div>"
                    + "<p><a href=\"/groups\">All groups</a></p>" + POPUP_STYLE);
        });
        server.on("GET", "/challenges", call -> SupportArea.page("Challenges", list(call, CHALLENGES, false)
                + "<div id=\"popup-new\" class=\"popup\"><input id=\"name\" placeholder=\"Challenge\"> "
                + "<button onclick=\"create()\">Create</button> <a href=\"#\">Close</a></div>" + POPUP_STYLE
                + "<script>" + POST_SCRIPT + "function openNewChallenge(){location.hash='popup-new';}"
                + "function create(){post('/challenges',{name:document.getElementById('name').value})"
                + ".then(function(c){location.replace('/challenges/'+c.id+'/invite');});}</script>"));
        server.on("POST", "/challenges", call -> add(call, CHALLENGES));
        server.on("GET", "/challenges/{id}", call -> {
            JsonNode challenge = find(call, CHALLENGES);
            StringBuilder friends = new StringBuilder("<p>Friends invited:</p><ul>");
            for (JsonNode friend : challenge.path("friends")) {
                friends.append("<li>").append(escape(friend.asText())).append("</li>");
            }
            return SupportArea.page(escape(challenge.path("name").asText()), friends + "</ul>"
                    + "<p><a href=\"/challenges/" + call.path("id") + "/invite\">Invite friends</a></p>" + copyLinkButton("challenge")
                    + "<p><a href=\"/challenges\">All challenges</a></p>");
        });
        server.on("GET", "/challenges/{id}/invite", call -> SupportArea.page("Invite friends to " + escape(find(call, CHALLENGES).path("name").asText()),
                "<p>Your friends' e-mail addresses, one a line:</p><textarea id=\"friends\"></textarea><script>" + POST_SCRIPT
                        + "function finishInvitingFriends(){var emails=document.getElementById('friends').value.split('\\n')"
                        + ".filter(function(e){return e.trim();});post(location.pathname.replace(/\\/invite$/,'/friends'),{emails:emails})"
                        + ".then(function(){location.replace(location.pathname.replace(/\\/invite$/,''));});}</script>"));
        server.on("POST", "/challenges/{id}/friends", call -> {
            ObjectNode challenge = (ObjectNode) find(call, CHALLENGES);
            synchronized (challenge) {
                challenge.withArray("friends").addAll(call.object().withArray("emails"));
            }
            return challenge;
        });
    }

    /** Links to the collection's documents whose "pending" flag is the one given. */
    private static String list(Call call, String collection, boolean pending) {
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonNode document : call.store().collection(collection).values()) {
            if (document.path("pending").asBoolean() == pending) {
                list.append("<li><a href=\"/").append(collection).append('/').append(document.path("id").asText()).append("\">")
                        .append(escape(document.path("name").asText())).append("</a></li>");
            }
        }
        return list.append("</ul>").toString();
    }

    /** Keeps the posted document under the next id. */
    private static JsonNode add(Call call, String collection) throws java.io.IOException {
        ObjectNode document = call.object();
        Map<String, JsonNode> documents = call.store().collection(collection);
        synchronized (documents) {
            String id = String.valueOf(documents.size() + 1);
            documents.put(id, document.put("id", id));
        }
        return document;
    }

    private static JsonNode find(Call call, String collection) {
        JsonNode document = call.store().collection(collection).get(call.path("id"));
        if (document == null) {
            throw new BackendServer.HttpError(404, "No such page");
        }
        return document;
    }

    /** The page hands its own address to the app through a prompt, which copies it. */
    private static String copyLinkButton(String what) {
        return "<button onclick=\"prompt('Copy the " + what + " link', location.origin + location.pathname)\">Copy link</button>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
