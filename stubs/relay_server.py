"""Stand-in for the Relay server and the remote-settings server: their routes, served from
memory on 127.0.0.1. Prints its base URL as its first line, then serves until stopped."""
import argparse
import itertools
import json
import secrets
import time
from http.server import BaseHTTPRequestHandler, HTTPServer

MASK_LIMIT = 5
RELAY_ROUTES = {
    ("POST", "/api/v1/terms-accepted-user/"),
    ("GET", "/api/v1/profiles/"),
    ("GET", "/api/v1/relayaddresses/"),
    ("POST", "/api/v1/relayaddresses/"),
}
accounts = {}  # token -> {"id", "created", "masks"}
mask_ids = itertools.count(1)
records = []


def now():
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())


def profile(token, account):
    masks = len(account["masks"])
    return {
        "id": account["id"], "server_storage": False, "store_phone_log": False, "subdomain": None,
        "has_premium": False, "has_phone": False, "has_vpn": False, "has_megabundle": False,
        "onboarding_state": 0, "onboarding_free_state": 0, "date_phone_registered": None,
        "date_subscribed": None, "avatar": None, "next_email_try": account["created"],
        "bounce_status": {"paused": False, "bounce_type": ""}, "api_token": token,
        "emails_blocked": 0, "emails_forwarded": 0, "emails_replied": 0,
        "level_one_trackers_blocked": 0, "remove_level_one_email_trackers": False,
        "total_masks": masks, "at_mask_limit": masks >= MASK_LIMIT, "metrics_enabled": False,
    }


def new_mask(body):
    address = secrets.token_hex(6)
    return {
        "id": next(mask_ids), "address": address, "full_address": address + "@relay.example",
        "domain": 1, "mask_type": "random", "enabled": True, "block_list_emails": False,
        "description": body.get("description", ""), "generated_for": body.get("generated_for", ""),
        "used_on": body.get("used_on"), "created_at": now(), "last_modified_at": now(),
        "last_used_at": None, "num_forwarded": 0, "num_blocked": 0,
        "num_level_one_trackers_blocked": 0, "num_replied": 0, "num_spam": 0,
    }


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def fail(self, status, code):
        self.answer(status, {"code": code, "detail": code.replace("_", " ")})

    def route(self, method):
        if (method, self.path) == ("GET", "/v1/buckets/main/collections/relay-denylist/records"):
            return self.answer(200, {"data": records})
        if (method, self.path) not in RELAY_ROUTES:
            return self.fail(404, "not_found")
        auth = self.headers.get("Authorization", "")
        token = auth[len("Token "):] if auth.startswith("Token ") else ""
        if not token:
            return self.fail(401, "not_authenticated")
        if self.path == "/api/v1/terms-accepted-user/":
            accounts.setdefault(token, {"id": len(accounts) + 1, "created": now(), "masks": []})
            return self.answer(201, {})
        account = accounts.get(token)
        if account is None:
            return self.fail(403, "terms_not_accepted")
        masks = account["masks"]
        if self.path == "/api/v1/profiles/":
            return self.answer(200, profile(token, account))
        if method == "GET":
            return self.answer(200, masks)
        if len(masks) >= MASK_LIMIT:
            return self.fail(403, "free_tier_limit")
        masks.append(new_mask(json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}")))
        self.answer(201, masks[-1])

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--records")
    args = parser.parse_args()
    if args.records:
        with open(args.records) as f:
            records = json.load(f)
    server = HTTPServer(("127.0.0.1", args.port), Handler)
    print(f"http://127.0.0.1:{server.server_port}", flush=True)
    server.serve_forever()
