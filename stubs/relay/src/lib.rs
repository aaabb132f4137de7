//! Stand-in for the relay component's native core: the C functions that the Kotlin bindings
//! call, doing the work for real with the standard library alone: HTTP/1.1 over TCP to the
//! Relay and remote-settings servers, JSON, buffers, handles and the call status.
use std::collections::BTreeMap;
use std::io::{Read, Write};
use std::net::TcpStream;
use std::sync::atomic::{AtomicI64, Ordering};
use std::sync::{Arc, Mutex};

#[repr(C)]
pub struct RB {
    capacity: i64,
    len: i64,
    data: *mut u8,
}

#[repr(C)]
pub struct Status {
    code: i8,
    buf: RB,
}

fn rb(mut v: Vec<u8>) -> RB {
    let r = RB { capacity: v.capacity() as i64, len: v.len() as i64, data: v.as_mut_ptr() };
    std::mem::forget(v);
    r
}

fn take(b: RB) -> Vec<u8> {
    if b.data.is_null() {
        return Vec::new();
    }
    unsafe { Vec::from_raw_parts(b.data, b.len as usize, b.capacity as usize) }
}

fn text(b: Vec<u8>) -> Result<String, E> {
    String::from_utf8(b).map_err(|e| E::Internal(e.to_string()))
}

fn put_str(o: &mut Vec<u8>, s: &str) {
    o.extend((s.len() as i32).to_be_bytes());
    o.extend(s.as_bytes());
}

/// The three cases of `RelayApiException`, and `Internal` for a call status of 2.
enum E {
    Net(String),
    Api(u16, String, String),
    Other(String),
    Internal(String),
}

fn call<T>(st: *mut Status, f: impl FnOnce() -> Result<T, E>) -> T {
    let e = match f() {
        Ok(v) => return v,
        Err(e) => e,
    };
    let code = if let E::Internal(_) = e { 2 } else { 1 };
    let mut o = Vec::new();
    match e {
        E::Internal(m) => o = m.into_bytes(),
        E::Net(r) => {
            o.extend(1i32.to_be_bytes());
            put_str(&mut o, &r)
        }
        E::Api(s, c, d) => {
            o.extend(2i32.to_be_bytes());
            o.extend(s.to_be_bytes());
            put_str(&mut o, &c);
            put_str(&mut o, &d)
        }
        E::Other(r) => {
            o.extend(3i32.to_be_bytes());
            put_str(&mut o, &r)
        }
    }
    unsafe {
        (*st).code = code;
        (*st).buf = rb(o);
    }
    // The caller reads only the status once it is set; every return type here may be zeroed.
    unsafe { std::mem::zeroed() }
}

fn bad(what: &str) -> E {
    E::Other(format!("unexpected answer: {what}"))
}

enum J {
    Null,
    Bool(bool),
    Num(f64),
    Str(String),
    Arr(Vec<J>),
    Obj(Vec<(String, J)>),
}

impl J {
    fn get(&self, key: &str) -> Option<&J> {
        match self {
            J::Obj(v) => v.iter().find(|p| p.0 == key).map(|p| &p.1),
            _ => None,
        }
    }

    fn text(&self, key: &str) -> String {
        match self.get(key) {
            Some(J::Str(s)) => s.clone(),
            _ => String::new(),
        }
    }
}

/// A JSON parser over the characters of one answer.
struct P {
    s: Vec<char>,
    i: usize,
}

impl P {
    fn peek(&mut self) -> char {
        while self.s.get(self.i).map_or(false, |c| c.is_whitespace()) {
            self.i += 1;
        }
        *self.s.get(self.i).unwrap_or(&'\0')
    }

    fn eat(&mut self, c: char) -> Result<(), E> {
        if self.peek() != c {
            return Err(bad(&format!("expected {c} at {}", self.i)));
        }
        self.i += 1;
        Ok(())
    }

    fn value(&mut self) -> Result<J, E> {
        let (open, close) = match self.peek() {
            '"' => return Ok(J::Str(self.string()?)),
            c @ ('{' | '[') => (c, if c == '{' { '}' } else { ']' }),
            _ => {
                let start = self.i;
                while self.s.get(self.i).map_or(false, |c| c.is_alphanumeric() || "+-.".contains(*c)) {
                    self.i += 1;
                }
                let w: String = self.s[start..self.i].iter().collect();
                return match w.as_str() {
                    "null" => Ok(J::Null),
                    "true" => Ok(J::Bool(true)),
                    "false" => Ok(J::Bool(false)),
                    _ => w.parse().map(J::Num).map_err(|_| bad(&format!("value at {start}"))),
                };
            }
        };
        self.i += 1;
        let (mut arr, mut obj) = (Vec::new(), Vec::new());
        if self.peek() == close {
            self.i += 1;
        } else {
            loop {
                if open == '{' {
                    let k = self.string()?;
                    self.eat(':')?;
                    obj.push((k, self.value()?));
                } else {
                    arr.push(self.value()?);
                }
                if self.peek() != ',' {
                    self.eat(close)?;
                    break;
                }
                self.i += 1;
            }
        }
        Ok(if open == '{' { J::Obj(obj) } else { J::Arr(arr) })
    }

    fn string(&mut self) -> Result<String, E> {
        self.eat('"')?;
        let mut units: Vec<u16> = Vec::new();
        loop {
            let c = *self.s.get(self.i).ok_or(bad("unterminated string"))?;
            self.i += 1;
            let c = match c {
                '"' => return String::from_utf16(&units).map_err(|_| bad("lone surrogate")),
                '\\' => {
                    let e = *self.s.get(self.i).ok_or(bad("unterminated string"))?;
                    self.i += 1;
                    match e {
                        'n' => '\n',
                        't' => '\t',
                        'r' => '\r',
                        'b' => '\u{8}',
                        'f' => '\u{c}',
                        'u' => {
                            let hex: String = self.s.iter().skip(self.i).take(4).collect();
                            self.i += 4;
                            units.push(u16::from_str_radix(&hex, 16).map_err(|_| bad("escape"))?);
                            continue;
                        }
                        other => other,
                    }
                }
                c => c,
            };
            units.extend(c.encode_utf16(&mut [0; 2]).iter());
        }
    }
}

fn parse(answer: &str) -> Result<J, E> {
    let mut p = P { s: answer.chars().collect(), i: 0 };
    let v = p.value()?;
    if p.peek() != '\0' {
        return Err(bad("trailing text"));
    }
    Ok(v)
}

fn quote(s: &str) -> String {
    let mut o = String::from("\"");
    for c in s.chars() {
        match c {
            '"' | '\\' => {
                o.push('\\');
                o.push(c)
            }
            c if (c as u32) < 0x20 => o += &format!("\\u{:04x}", c as u32),
            c => o.push(c),
        }
    }
    o + "\""
}

/// Field lists in the Kotlin converters' order: the first letter is the type (S string,
/// B boolean, L long, X bounce status; lower case for an optional), the rest the JSON key.
const ADDRESS: &str = "Smask_type Benabled Sdescription Sgenerated_for Bblock_list_emails sused_on Lid \
    Saddress Ldomain Sfull_address Screated_at Slast_modified_at slast_used_at Lnum_forwarded \
    Lnum_blocked Lnum_level_one_trackers_blocked Lnum_replied Lnum_spam";
const PROFILE: &str = "Lid Bserver_storage Bstore_phone_log ssubdomain Bhas_premium Bhas_phone Bhas_vpn \
    Bhas_megabundle Lonboarding_state Lonboarding_free_state sdate_phone_registered sdate_subscribed \
    savatar Snext_email_try Xbounce_status Sapi_token Lemails_blocked Lemails_forwarded \
    Lemails_replied Llevel_one_trackers_blocked bremove_level_one_email_trackers Ltotal_masks \
    Bat_mask_limit Bmetrics_enabled";

fn encode(j: &J, fields: &str, o: &mut Vec<u8>) -> Result<(), E> {
    for f in fields.split_whitespace() {
        let (mut t, key) = (f.as_bytes()[0], &f[1..]);
        let v = j.get(key).unwrap_or(&J::Null);
        if t.is_ascii_lowercase() {
            if let J::Null = v {
                o.push(0);
                continue;
            }
            o.push(1);
            t = t.to_ascii_uppercase();
        }
        match (t, v) {
            (b'S', J::Str(s)) => put_str(o, s),
            (b'B', J::Bool(b)) => o.push(*b as u8),
            (b'L', J::Num(n)) => o.extend((*n as i64).to_be_bytes()),
            (b'X', _) => encode(v, "Bpaused Sbounce_type", o)?,
            _ => return Err(bad(key)),
        }
    }
    Ok(())
}

struct Client {
    url: String,
    token: Option<String>,
}

impl Client {
    /// Sends one request and gives the body of a successful answer.
    fn request(&self, method: &str, path: &str, body: Option<String>) -> Result<String, E> {
        let rest = self.url.strip_prefix("http://").ok_or(E::Other(format!("not an http URL: {}", self.url)))?;
        let (host, prefix) = rest.split_at(rest.find('/').unwrap_or(rest.len()));
        let net = |e: std::io::Error| E::Net(e.to_string());
        let mut q = format!("{method} {}{path} HTTP/1.1\r\nHost: {host}\r\nConnection: close\r\n", prefix.trim_end_matches('/'));
        if let Some(t) = &self.token {
            q += &format!("Authorization: Token {t}\r\n");
        }
        if let Some(b) = &body {
            q += &format!("Content-Type: application/json\r\nContent-Length: {}\r\n", b.len());
        }
        q = q + "\r\n" + body.as_deref().unwrap_or("");
        let mut s = TcpStream::connect(host).map_err(net)?;
        s.write_all(q.as_bytes()).map_err(net)?;
        let mut answer = Vec::new();
        s.read_to_end(&mut answer).map_err(net)?;
        let answer = text(answer).map_err(|_| bad("not UTF-8"))?;
        let (head, body) = answer.split_once("\r\n\r\n").ok_or(E::Net("incomplete answer".into()))?;
        let status: u16 = head.split(' ').nth(1).and_then(|s| s.parse().ok()).ok_or(bad("status line"))?;
        if status >= 400 {
            let j = parse(body).unwrap_or(J::Null);
            return Err(E::Api(status, j.text("code"), j.text("detail")));
        }
        Ok(body.to_string())
    }

    fn record(&self, method: &str, path: &str, body: Option<String>, fields: &str) -> Result<RB, E> {
        let mut o = Vec::new();
        encode(&parse(&self.request(method, path, body)?)?, fields, &mut o)?;
        Ok(rb(o))
    }
}

static OBJECTS: Mutex<BTreeMap<i64, Arc<Client>>> = Mutex::new(BTreeMap::new());
static NEXT: AtomicI64 = AtomicI64::new(1);

fn keep(c: Arc<Client>) -> i64 {
    let h = NEXT.fetch_add(1, Ordering::SeqCst);
    OBJECTS.lock().unwrap().insert(h, c);
    h
}

fn object(h: i64) -> Result<Arc<Client>, E> {
    OBJECTS.lock().unwrap().get(&h).cloned().ok_or(E::Internal(format!("no object has handle {h}")))
}

fn free(h: i64, st: *mut Status) {
    call(st, || OBJECTS.lock().unwrap().remove(&h).map(|_| ()).ok_or(E::Internal(format!("no object has handle {h}"))))
}

macro_rules! constants {
    ($($name:ident = $value:expr),*) => {
        $(#[no_mangle]
        pub extern "C" fn $name() -> i32 {
            $value
        })*
    };
}

constants!(
    ffi_relay_uniffi_contract_version = 29,
    uniffi_relay_checksum_method_relayclient_accept_terms = 1,
    uniffi_relay_checksum_method_relayclient_create_address = 2,
    uniffi_relay_checksum_method_relayclient_fetch_addresses = 3,
    uniffi_relay_checksum_method_relayclient_fetch_profile = 4,
    uniffi_relay_checksum_method_relayremotesettingsclient_should_show_relay = 5,
    uniffi_relay_checksum_constructor_relayclient_new = 6,
    uniffi_relay_checksum_constructor_relayremotesettingsclient_new = 7
);

#[no_mangle]
pub extern "C" fn ffi_relay_rustbuffer_alloc(size: u64, _st: *mut Status) -> RB {
    rb(vec![0; size as usize])
}

#[no_mangle]
pub extern "C" fn ffi_relay_rustbuffer_free(buf: RB, _st: *mut Status) {
    take(buf);
}

#[no_mangle]
pub extern "C" fn uniffi_relay_fn_constructor_relayclient_new(url: RB, token: RB, st: *mut Status) -> i64 {
    let (url, token) = (take(url), take(token));
    call(st, || {
        let token = match token.first() {
            Some(1) => Some(text(token.get(5..).unwrap_or_default().to_vec())?),
            _ => None,
        };
        Ok(keep(Arc::new(Client { url: text(url)?, token })))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_relay_fn_clone_relayclient(h: i64, st: *mut Status) -> i64 {
    call(st, || Ok(keep(object(h)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_relay_fn_free_relayclient(h: i64, st: *mut Status) {
    free(h, st)
}

#[no_mangle]
pub extern "C" fn uniffi_relay_fn_method_relayclient_accept_terms(h: i64, st: *mut Status) {
    call(st, || object(h)?.request("POST", "/api/v1/terms-accepted-user/", None).map(|_| ()))
}

#[no_mangle]
pub extern "C" fn uniffi_relay_fn_method_relayclient_create_address(
    h: i64,
    description: RB,
    generated_for: RB,
    used_on: RB,
    st: *mut Status,
) -> RB {
    let args = [take(description), take(generated_for), take(used_on)];
    call(st, || {
        let [d, g, u] = args.map(|a| text(a).map(|s| quote(&s)));
        let body = format!("{{\"description\": {}, \"generated_for\": {}, \"used_on\": {}}}", d?, g?, u?);
        object(h)?.record("POST", "/api/v1/relayaddresses/", Some(body), ADDRESS)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_relay_fn_method_relayclient_fetch_addresses(h: i64, st: *mut Status) -> RB {
    call(st, || match parse(&object(h)?.request("GET", "/api/v1/relayaddresses/", None)?)? {
        J::Arr(list) => {
            let mut o = (list.len() as i32).to_be_bytes().to_vec();
            for a in &list {
                encode(a, ADDRESS, &mut o)?;
            }
            Ok(rb(o))
        }
        _ => Err(bad("not a list of addresses")),
    })
}

#[no_mangle]
pub extern "C" fn uniffi_relay_fn_method_relayclient_fetch_profile(h: i64, st: *mut Status) -> RB {
    call(st, || object(h)?.record("GET", "/api/v1/profiles/", None, PROFILE))
}

#[no_mangle]
pub extern "C" fn uniffi_relay_fn_constructor_relayremotesettingsclient_new(url: RB, st: *mut Status) -> i64 {
    let url = take(url);
    call(st, || Ok(keep(Arc::new(Client { url: text(url)?, token: None }))))
}

#[no_mangle]
pub extern "C" fn uniffi_relay_fn_clone_relayremotesettingsclient(h: i64, st: *mut Status) -> i64 {
    call(st, || Ok(keep(object(h)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_relay_fn_free_relayremotesettingsclient(h: i64, st: *mut Status) {
    free(h, st)
}

#[no_mangle]
pub extern "C" fn uniffi_relay_fn_method_relayremotesettingsclient_should_show_relay(
    h: i64,
    site: RB,
    st: *mut Status,
) -> i8 {
    let site = take(site);
    call(st, || {
        let site = text(site)?;
        let path = "/v1/buckets/main/collections/relay-denylist/records";
        match parse(&object(h)?.request("GET", path, None)?)?.get("data") {
            Some(J::Arr(records)) => Ok(!records.iter().any(|r| r.text("domain") == site) as i8),
            _ => Err(bad("no data")),
        }
    })
}
