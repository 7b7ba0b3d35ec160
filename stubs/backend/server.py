#!/usr/bin/env python3
"""Stand-in for the app's backend (the CMS behind UrlBuilder's base URL), which can't be had here.

It serves the app's real requests from the data files beside it and computes every answer from
the request: the JSON API under /api/v1/ (catalogue sync, news badge, app-user registration, next
event, login, logout, account deletion), the files the data names under /files/ (placeholder
images and documents), and the web pages the app opens under /{de|en}/. Changes to its data go
through POST /stub/change, as they would through the CMS.

    python3 stubs/backend/server.py [--port 8765]

State (app users, logins, accounts, data changes) lives in memory until the server stops.
"""
import argparse
import html
import json
import re
import secrets
import struct
import threading
import time
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

DATA = Path(__file__).resolve().parent / "data"
LOCALES = ("de", "en")

# deletion key of each entity list (relations are deleted as objects under "deleted" + Key)
ENTITY_DELETION_KEYS = {
    "downloadCategories": "deletedDownloadCategoryUids",
    "downloadItems": "deletedDownloadItemUids",
    "floorCoveringColors": "deletedFloorCoveringColorUids",
    "floorCoveringIntensities": "deletedFloorCoveringIntensityUids",
    "floorCoveringStructures": "deletedFloorCoveringStructureUids",
    "floorCoveringProducerCollections": "deletedFloorCoveringProducerCollectionUids",
    "floorCoveringProducers": "deletedFloorCoveringProducerUids",
    "floorCoveringProducts": "deletedFloorCoveringProductUids",
    "skirtingDecors": "deletedSkirtingDecorUids",
    "skirtingProductCategories": "deletedSkirtingProductCategoryUids",
    "skirtingProductHeights": "deletedSkirtingProductHeightUids",
    "skirtingProductProperties": "deletedSkirtingProductPropertyUids",
    "skirtingProducts": "deletedSkirtingProductUids",
    "skirtingProductsGlueConsumptionInformations": "deletedSkirtingProductsGlueConsumptionInformationUids",
}

MIME_TYPES = {".png": "image/png", ".pdf": "application/pdf", ".mp4": "video/mp4",
              ".doc": "application/msword", ".html": "text/html; charset=utf-8"}


class Backend:
    """The data and the state of one server run."""

    def __init__(self):
        self.lock = threading.Lock()
        self.catalogues = {lc: json.loads((DATA / ("catalogue-%s.json" % lc)).read_text("utf-8")) for lc in LOCALES}
        backend = json.loads((DATA / "backend.json").read_text("utf-8"))
        self.accounts = {a["emailAddress"].lower(): a for a in backend["accounts"]}
        self.news = backend["news"]
        self.events = backend["events"]
        self.app_users = {}   # deviceId -> app-user uuid
        self.logins = {}      # app-user uuid -> e-mail address of the logged-in account
        self.chat_tokens = {}  # chat token -> e-mail address

    @staticmethod
    def key_of(row):
        return row.get("uuid", row.get("uid"))

    def last_data_update_at(self, locale):
        catalogue = self.catalogues[locale]
        stamps = [row["updatedAt"] for rows in catalogue["changes"].values() for row in rows]
        stamps += [d["deletedAt"] for d in catalogue["deletions"]]
        return max(stamps, default=0)

    def updated_data(self, locale, since):
        catalogue = self.catalogues[locale]
        answer = {"lastDataUpdateAt": self.last_data_update_at(locale)}
        for key, rows in catalogue["changes"].items():
            answer[key] = [row for row in rows if row["updatedAt"] > since]
        for deletion in catalogue["deletions"]:
            if deletion["deletedAt"] <= since:
                continue
            key = deletion["list"]
            if key in ENTITY_DELETION_KEYS:
                answer.setdefault(ENTITY_DELETION_KEYS[key], []).append(deletion["id"])
            else:
                answer.setdefault("deleted" + key[0].upper() + key[1:], []).append({"uuid": deletion["id"]})
        return answer

    def change(self, locale, key, put=None, delete=None):
        """Puts or deletes one row of a list, stamped after every earlier change."""
        catalogue = self.catalogues[locale]
        stamp = max(int(time.time()), self.last_data_update_at(locale) + 1)
        rows = catalogue["changes"].setdefault(key, [])
        target = self.key_of(put) if put is not None else delete
        rows[:] = [row for row in rows if self.key_of(row) != target]
        catalogue["deletions"] = [d for d in catalogue["deletions"] if (d["list"], d["id"]) != (key, target)]
        if put is not None:
            rows.append(dict(put, updatedAt=stamp))
        else:
            catalogue["deletions"].append({"list": key, "id": delete, "deletedAt": stamp})
        return {"lastDataUpdateAt": stamp}

    def find(self, locale, key, value):
        for row in self.catalogues[locale]["changes"].get(key, []):
            if self.key_of(row) == value:
                return row
        return None

    def next_event(self):
        upcoming = [e for e in self.events if e["startDate"] > time.time()]
        return min(upcoming, key=lambda e: e["startDate"]) if upcoming else None

    def login(self, app_user, email, password):
        if not app_user or app_user not in self.app_users.values() or email is None or password is None:
            return {"success": False, "errorCode": "ERROR_BAD_REQUEST"}
        account = self.accounts.get(email.strip().lower())
        if account is None or account["password"] != password:
            return {"success": False, "errorCode": "ERROR_LOGIN_UNAUTHORIZED"}
        if not account["verified"]:
            return {"success": False, "errorCode": "ERROR_LOGIN_EMAIL_NOT_VERFIFIED"}
        token = secrets.token_hex(16)
        self.logins[app_user] = account["emailAddress"].lower()
        self.chat_tokens[token] = account["emailAddress"].lower()
        return {"success": True, "firstName": account["firstName"], "lastName": account["lastName"],
                "emailAddress": account["emailAddress"], "chatToken": token}

    def logout(self, app_user, delete_account=False):
        if app_user not in self.app_users.values():
            return {"success": False, "errorCode": "ERROR_LOGOUT_NO_APP_USER_FOUND"}
        email = self.logins.pop(app_user, None)
        if delete_account:
            if email is None:
                return {"success": False, "errorCode": "ERROR_LOGIN_UNAUTHORIZED"}
            self.accounts.pop(email, None)
            self.chat_tokens = {t: e for t, e in self.chat_tokens.items() if e != email}
        return {"success": True}

    def account_of(self, app_user):
        email = self.logins.get(app_user)
        return self.accounts.get(email) if email else None


def seconds(value):
    try:
        return int(str(value).strip())
    except (TypeError, ValueError):
        return 0


def placeholder_png(name):
    """A small PNG: one solid shape on white, its colour and shape taken from the file name."""
    digest = zlib.crc32(name.encode())
    colour = bytes(((digest >> s) & 0xFF) // 2 + 40 for s in (0, 8, 16))
    shape = digest % 3
    size = 96
    rows = []
    for y in range(size):
        row = bytearray(b"\x00")
        for x in range(size):
            if shape == 0:
                inside = (x - 47.5) ** 2 + (y - 47.5) ** 2 <= 40 ** 2
            elif shape == 1:
                inside = 12 <= x < 84 and 12 <= y < 84
            else:
                inside = y >= 12 and abs(x - 47.5) <= (y - 12) / 2
            row += colour if inside else b"\xff\xff\xff"
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))


def small_pdf(text):
    """A one-page PDF showing the text."""
    stream = "BT /F1 18 Tf 40 780 Td (%s) Tj ET" % text.replace("\\", "").replace("(", "").replace(")", "")
    objects = ["<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
               "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R "
               "/Resources << /Font << /F1 5 0 R >> >> >>",
               "<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream),
               "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    out, offsets = "%PDF-1.4\n", []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += "%d 0 obj\n%s\nendobj\n" % (number, body)
    xref = len(out)
    out += "xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)
    out += "".join("%010d 00000 n \n" % o for o in offsets)
    out += "trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)
    return out.encode("latin-1")


def file_body(name):
    suffix = Path(name).suffix
    title = Path(name).stem.replace("_", " ")
    if suffix == ".png":
        return placeholder_png(name)
    if suffix == ".pdf":
        return small_pdf(title)
    if suffix == ".mp4":
        # an MP4 file type box followed by an empty media data box
        return struct.pack(">I", 24) + b"ftypisom" + struct.pack(">I", 512) + b"isomiso2" + struct.pack(">I", 8) + b"mdat"
    if suffix == ".doc":
        return ("{\\rtf1\\ansi %s}" % title).encode()
    return None


def page(title, body):
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h1>%s</h1>%s"
            "</body></html>" % (html.escape(title), html.escape(title), body)).encode()


def bridge_page(title, section, account, locale):
    """A web-app page that calls the app's JavaScript bridge, window.NativeApp.call(...)."""
    calls = [("GetConfig", {}), ("example", {"example": True}), ("Log", {"message": "hello from " + section}),
             ("GetLocation", {}), ("OpenMap", {"latitude": 50.98, "longitude": 11.33, "label": "Weimar"}),
             ("ReportError", {"title": "Error", "message": "Something went wrong on the %s page" % section}),
             ("SetLoanerFilter", {"tracking": True}), ("CloseThisWebView", {})]
    buttons = "".join('<button id="%s" onclick=\'callNative(%s, %s)\'>%s</button><br>'
                      % (name, json.dumps(name), html.escape(json.dumps(json.dumps(params))), name)
                      for name, params in calls)
    who = "%s %s" % (account["firstName"], account["lastName"]) if account else "a user who is not logged in"
    script = """<pre id="answers"></pre><script>
var counter = 0;
function callNative(method, params) {
  counter++;
  window.NativeApp.call('call-' + counter, method, params);
}
window.nativeCallback = function(error, token, params) {
  document.getElementById('answers').textContent += token + ': ' + (error ? error : JSON.stringify(params)) + '\\n';
};
</script>"""
    return page(title, "<p>The %s page of the web app (%s), for %s.</p>%s%s"
                % (section, locale, html.escape(who), buttons, script))


class Handler(BaseHTTPRequestHandler):
    backend = None
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def base_url(self):
        return "http://" + self.headers.get("Host", "127.0.0.1")

    def absolute(self, value):
        if isinstance(value, dict):
            return {k: self.absolute(v) for k, v in value.items()}
        if isinstance(value, list):
            return [self.absolute(v) for v in value]
        if isinstance(value, str) and value.startswith("/files/"):
            return self.base_url() + value
        return value

    def send(self, status, body, content_type, headers=()):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, answer):
        self.send(200, json.dumps(self.absolute(answer), ensure_ascii=False).encode(), "application/json; charset=utf-8")

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def do_POST(self):
        path = urlsplit(self.path).path
        raw = self.read_body()
        if path.startswith("/api/v1/") or path == "/stub/change":
            try:
                request = json.loads(raw or b"{}")
            except ValueError:
                return self.send_json({"success": False, "errorCode": "ERROR_BAD_REQUEST"})
            with self.backend.lock:
                answer = self.api(path, request)
            if answer is None:
                return self.send(404, b"not found", "text/plain")
            return self.send_json(answer)
        match = re.fullmatch(r"/(de|en)/user/register/form\.html", path)
        if match:
            form = {k: v[0] for k, v in parse_qs(raw.decode("utf-8")).items()}
            email = form.get("email", "").strip()
            if not email or not form.get("password"):
                return self.send(200, page("Register", "<p>E-mail address and password are needed.</p>"), MIME_TYPES[".html"])
            with self.backend.lock:
                self.backend.accounts[email.lower()] = {"emailAddress": email, "password": form["password"],
                                                        "firstName": form.get("firstName", ""),
                                                        "lastName": form.get("lastName", ""), "verified": True}
            location = "/%s/user/register/success.html?email=%s" % (match.group(1), email)
            return self.send(303, b"", "text/plain", [("Location", location)])
        self.send(404, b"not found", "text/plain")

    def api(self, path, request):
        b = self.backend
        if path == "/api/v1/updateddata.json":
            locale = request.get("locale") if request.get("locale") in LOCALES else "en"
            return b.updated_data(locale, seconds(request.get("lastUpdateAtTimestamp")))
        if path == "/api/v1/newsbadgeinfo.json":
            since = seconds(request.get("lastReadAtTimestamp"))
            return {"badgeNumber": sum(1 for n in b.news if n["publishedAt"] > since),
                    "lastNewsUpdateAtTimestamp": max(n["publishedAt"] for n in b.news)}
        if path == "/api/v1/appuser/register.json":
            device = request.get("deviceId")
            if not device:
                return {"appUser": None}
            return {"appUser": {"uuid": b.app_users.setdefault(device, str(uuid.uuid4()))}}
        if path == "/api/v1/events/next.json":
            return {"event": b.next_event()}
        if path == "/api/v1/auth/login.json":
            return b.login(request.get("appUserUuid"), request.get("emailAddress"), request.get("password"))
        if path == "/api/v1/auth/logout.json":
            return b.logout(request.get("appUserUuid"))
        if path == "/api/v1/auth/delete.json":
            return b.logout(request.get("appUserUuid"), delete_account=True)
        if path == "/stub/change":
            if request.get("locale") not in LOCALES or not request.get("list"):
                return {"success": False}
            return b.change(request["locale"], request["list"], request.get("put"), request.get("delete"))
        return None

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        parts = urlsplit(self.path)
        path, query = parts.path, {k: v[0] for k, v in parse_qs(parts.query).items()}
        if path.startswith("/files/"):
            body = file_body(path[len("/files/"):])
            if body is None:
                return self.send(404, b"not found", "text/plain")
            return self.send(200, body, MIME_TYPES[Path(path).suffix])
        match = re.fullmatch(r"/(de|en)/(.+)", path)
        body = self.web_page(match.group(1), match.group(2), query) if match else None
        if body is None:
            return self.send(404, page("Not found", "<p>No page at %s.</p>" % html.escape(path)), MIME_TYPES[".html"])
        self.send(200, body, MIME_TYPES[".html"])

    def web_page(self, locale, rest, query):
        b = self.backend
        with b.lock:
            if rest == "user/register/index.html":
                return page("Register", '<p>Create an account for the app\'s benefits.</p><a href="form.html">Register now</a>')
            if rest == "user/register/form.html":
                return page("Registration form", '<form method="post" action="form.html">'
                            '<input name="firstName"><input name="lastName"><input name="email" type="email">'
                            '<input name="password" type="password"><button type="submit">Register</button></form>')
            if rest == "user/register/success.html":
                return page("Registered", "<p>The account %s is registered.</p>" % html.escape(query.get("email", "")))
            if rest == "user/passwordLost":
                return page("Password lost", '<form method="get" action="passwordLost"><input name="email" type="email">'
                            '<button type="submit">Send a new password</button></form>'
                            + ("<p>A new password would go to %s.</p>" % html.escape(query["email"]) if "email" in query else ""))
            match = re.fullmatch(r"rss/index/(\d+)", rest)
            if match:
                since = int(match.group(1))
                items = "".join("<li>%s%s</li>" % (html.escape(n["title"]), " (new)" if n["publishedAt"] > since else "")
                                for n in sorted(b.news, key=lambda n: -n["publishedAt"]))
                return page("News", "<ul>%s</ul>" % items)
            match = re.fullmatch(r"htmlpage/(imprint|information_obligation|terms|privacy)\.html", rest)
            if match:
                name = match.group(1).replace("_", " ").capitalize()
                return page(name, '<p>The %s of the app\'s maker.</p><a id="next" href="%s">Next legal page</a><br>'
                            '<a id="mail" href="mailto:support@app.example">Mail</a><br><a id="tel" href="tel:+49301234567">Call</a>'
                            % (name.lower(), "terms.html" if match.group(1) != "terms" else "privacy.html"))
            if rest == "redirect/faq.html":
                return page("FAQ", "<p>Questions and answers about skirting boards, glue and fitting.</p>")
            match = re.fullmatch(r"(loaners|events|repairservice)/([^/]+)/index\.html", rest)
            if match:
                title = {"loaners": "Loaners", "events": "Events", "repairservice": "Repair service"}[match.group(1)]
                return bridge_page(title, match.group(1), b.account_of(match.group(2)), locale)
            match = re.fullmatch(r"requestsample/product/(\d+)/([^/]+)/index\.html", rest)
            if match:
                product = b.find(locale, "skirtingProducts", int(match.group(1)))
                account = b.account_of(match.group(2))
                if product is None:
                    return None
                return page("Request a sample", "<p>A sample of %s for %s.</p>" % (
                    html.escape(product["name"]), html.escape(account["emailAddress"]) if account else "a user who is not logged in"))
            match = re.fullmatch(r"chat/([^/]+)/index\.html", rest)
            if match:
                email = b.chat_tokens.get(match.group(1))
                if email is None:
                    return page("Support chat", "<p>This chat token is not valid.</p>")
                return page("Support chat", "<p>Support chat with %s.</p>" % html.escape(email))
        return None


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--host", default="127.0.0.1")
    args = parser.parse_args()
    Handler.backend = Backend()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("backend stand-in on http://%s:%d" % (args.host, args.port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
