#!/usr/bin/env python3
"""Makes the stub server's placeholder images (solid shapes in distinct colours, PNG) and the small PDF under
www/apps.appservice.example/demo/. Plain Python, no downloads. Run from anywhere: python3 make_assets.py"""
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
DEMO = os.path.join(HERE, "www", "apps.appservice.example", "demo")

# name: (width, height, background, foreground, shape)
IMAGES = {
    "header_text": (640, 240, (30, 80, 160), (250, 210, 40), "circle"),
    "header_table": (640, 240, (30, 130, 70), (255, 255, 255), "square"),
    "header_web": (640, 240, (110, 50, 150), (250, 140, 30), "triangle"),
    "photo_red": (640, 480, (200, 40, 40), (255, 255, 255), "circle"),
    "tall_panorama": (360, 1600, (20, 120, 130), (240, 240, 200), "stripes"),
    "avatar_facebook": (200, 200, (40, 70, 140), (255, 255, 255), "circle"),
    "avatar_twitter": (200, 200, (60, 160, 230), (255, 255, 255), "circle"),
    "avatar_instagram": (200, 200, (200, 60, 130), (255, 220, 120), "circle"),
    "tweet_photo_1": (600, 400, (240, 120, 40), (40, 40, 40), "square"),
    "tweet_photo_2": (600, 400, (60, 180, 120), (255, 255, 255), "triangle"),
    "tweet_photo_3": (600, 400, (90, 90, 200), (250, 250, 120), "diamond"),
    "fb_photo_1": (640, 480, (230, 200, 60), (120, 60, 20), "circle"),
    "fb_photo_2": (640, 480, (70, 140, 200), (255, 255, 255), "diamond"),
    "fb_photo_3": (640, 480, (160, 80, 60), (240, 220, 200), "square"),
    "insta_1": (400, 400, (250, 150, 170), (120, 20, 60), "circle"),
    "insta_2": (400, 400, (120, 200, 220), (20, 60, 90), "square"),
    "insta_3": (400, 400, (250, 190, 90), (150, 60, 20), "triangle"),
    "insta_4": (400, 400, (150, 220, 120), (30, 90, 30), "diamond"),
    "stream_1": (640, 480, (180, 30, 30), (250, 200, 200), "triangle"),
    "stream_2": (640, 480, (30, 30, 180), (200, 200, 250), "circle"),
    "stream_3": (640, 480, (30, 150, 30), (200, 250, 200), "square"),
    "stream_4": (640, 480, (150, 100, 20), (250, 230, 180), "diamond"),
    "stream_5": (640, 480, (100, 20, 120), (230, 190, 250), "circle"),
    "stream_6": (640, 480, (20, 110, 110), (190, 250, 250), "triangle"),
    "portrait_t1": (300, 400, (0, 90, 170), (250, 250, 250), "circle"),
    "portrait_t2": (300, 400, (200, 0, 40), (250, 250, 250), "circle"),
    "portrait_t3": (300, 400, (0, 120, 60), (250, 250, 250), "circle"),
    "portrait_t4": (300, 400, (80, 40, 120), (250, 250, 250), "circle"),
    "logo_t1": (400, 400, (255, 255, 255), (0, 90, 170), "diamond"),
    "logo_t2": (400, 400, (255, 255, 255), (200, 0, 40), "diamond"),
    "logo_t3": (400, 400, (255, 255, 255), (0, 120, 60), "diamond"),
    "logo_t4": (400, 400, (255, 255, 255), (80, 40, 120), "diamond"),
    "teamphoto_t1": (500, 300, (0, 90, 170), (250, 220, 60), "stripes"),
    "teamphoto_t2": (500, 300, (200, 0, 40), (250, 220, 60), "stripes"),
    "teamphoto_t3": (500, 300, (0, 120, 60), (250, 220, 60), "stripes"),
    "teamphoto_t4": (500, 300, (80, 40, 120), (250, 220, 60), "stripes"),
    "voucher_drink_valid": (640, 200, (40, 160, 90), (255, 255, 255), "circle"),
    "voucher_drink_invalid": (640, 200, (150, 150, 150), (90, 90, 90), "circle"),
    "voucher_shop_valid": (640, 200, (230, 110, 30), (255, 255, 255), "square"),
    "voucher_shop_invalid": (640, 200, (150, 150, 150), (90, 90, 90), "square"),
    "rss_1": (480, 270, (20, 60, 100), (120, 200, 250), "triangle"),
    "rss_2": (480, 270, (100, 60, 20), (250, 200, 120), "square"),
    "teaser_1": (640, 360, (10, 10, 10), (230, 40, 40), "triangle"),
    "teaser_2": (640, 360, (10, 10, 10), (40, 200, 230), "triangle"),
    "teaser_3": (640, 360, (10, 10, 10), (240, 200, 40), "triangle"),
    "teaser_4": (640, 360, (10, 10, 10), (120, 230, 80), "triangle"),
    "ad_banner": (640, 160, (255, 210, 0), (200, 30, 30), "stripes"),
}


def inside(shape, x, y, w, h):
    cx, cy, r = w / 2, h / 2, min(w, h) * 0.35
    if shape == "circle":
        return (x - cx) ** 2 + (y - cy) ** 2 <= r * r
    if shape == "square":
        return abs(x - cx) <= r and abs(y - cy) <= r
    if shape == "diamond":
        return abs(x - cx) + abs(y - cy) <= r
    if shape == "triangle":
        return cy - r <= y <= cy + r and abs(x - cx) <= (y - (cy - r)) / 2
    if shape == "stripes":
        return (y // max(1, h // 8)) % 2 == 1
    return False


def png(path, w, h, bg, fg, shape):
    rows = bytearray()
    for y in range(h):
        rows.append(0)
        for x in range(w):
            rows.extend(fg if inside(shape, x, y, w, h) else bg)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(bytes(rows), 9)) + chunk(b"IEND", b""))


def pdf(path, title, lines):
    text = "BT /F1 20 Tf 72 760 Td (%s) Tj /F1 12 Tf" % title
    for line in lines:
        text += " 0 -24 Td (%s) Tj" % line
    text += " ET"
    objects = [
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text),
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    ]
    out = b"%PDF-1.4\n"
    offsets = []
    for i, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (i, body)).encode("latin-1")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)).encode()
    out += b"".join(("%010d 00000 n \n" % o).encode() for o in offsets)
    out += ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)).encode()
    with open(path, "wb") as f:
        f.write(out)


if __name__ == "__main__":
    os.makedirs(os.path.join(DEMO, "images"), exist_ok=True)
    os.makedirs(os.path.join(DEMO, "docs"), exist_ok=True)
    for name, (w, h, bg, fg, shape) in IMAGES.items():
        png(os.path.join(DEMO, "images", name + ".png"), w, h, bg, fg, shape)
    pdf(os.path.join(DEMO, "docs", "programm.pdf"), "Programmheft Saison 2030",
        ["Saisonfinale: 1. Juni 2030, 18 Uhr, Stadthalle", "Sommercamp: 12. bis 14. Juli 2030",
         "Probetraining: 3. bis 7. August 2030, 17 Uhr", "Fantreff: dienstags und donnerstags ab 2. September 2030"])
