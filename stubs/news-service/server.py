#!/usr/bin/env python3
"""Stand-in for the news JSON service, which can't be had here (see README.md, "Stand-ins").

A small HTTP server on this machine that serves, from the stored articles in articles.json:
the home feed, the ranking feed of each timespan, every article page in the app's JSON form,
and the images that the articles name (solid PNGs, one colour per image).

    python3 stubs/news-service/server.py [port]      (default 8765, the app's setting)
"""
import hashlib
import json
import os
import re
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'articles.json')
SPAN_HOURS = {'6h': 6, '24h': 24, '7d': 168}
IMAGE_SIZES = {'original': (800, 600), '16x9_xhdpi': (640, 360), '16x9_hdpi': (480, 270),
               '16x9_mdpi': (320, 180), 'xhdpi': (640, 480), 'hdpi': (480, 360), 'mdpi': (320, 240)}
ARTICLE_PATH = re.compile(r'/(?:[a-z0-9-]+/)+[a-z0-9-]+_id_(\d+)(?:_seite_(\d+))?\.html/?$')


class NewsService:
    def __init__(self, base, store):
        self.base = base
        self.site = store['site']
        self.articles = {a['id']: a for a in store['articles']}
        self.order = [a['id'] for a in store['articles']]
        self.served = {}
        self.lock = threading.Lock()
        self.started = time.time()

    # --- addresses -------------------------------------------------------------------------

    def path(self, article, page=1):
        elements = '/'.join(p['pathelement'] for p in reversed(article['parents']))
        return '%s/%s_id_%d%s.html' % (elements, article['slug'], article['id'],
                                       '' if page == 1 else '_seite_%d' % page)

    def image(self, spec):
        result = {'type': 'image', 'credit': spec.get('credit'), 'subtext': spec.get('subtext')}
        for variant, (width, height) in IMAGE_SIZES.items():
            key = 'url' if variant == 'original' else 'url_' + variant
            result[key] = '%simages/%s/%s.png' % (self.base, spec['name'], variant)
        result['width'], result['height'] = IMAGE_SIZES['original']
        return result

    # --- feeds -----------------------------------------------------------------------------

    def timestamp(self, article):
        return int(self.started - article['ageHours'] * 3600)

    def teaser(self, article, kind='articleteaser'):
        media = article.get('media')
        teaser = {'type': kind, 'id': article['id'], 'timestamp': self.timestamp(article),
                  'url': self.base + self.path(article), 'headline': article['headline'],
                  'overhead': article['overhead'], 'ressort': article['parents'][-1]['name']}
        if media and media['type'] != 'gallery':
            teaser['image'] = self.image(media)
        return teaser

    def home(self):
        """A video block first (its teaser is no article), then a block for each article."""
        blocks = [{'BlockName': 'video', 'BlockType': 'video', 'BlockHeadline': 'Videos',
                   'BlockContents': [self.teaser(a, 'videoteaser') for a in self.articles.values()
                                     if a.get('media', {}).get('type') == 'video']}]
        for article_id in self.order:
            article = self.articles[article_id]
            blocks.append({'BlockName': article['parents'][-1]['pathelement'], 'BlockType': 'teaser',
                           'BlockHeadline': article['parents'][-1]['name'],
                           'BlockContents': [self.teaser(article)]})
        return {'contents': blocks}

    def ranking(self, hours):
        """The articles published within the span, the most served first."""
        with self.lock:
            served = dict(self.served)
        recent = [a for a in self.articles.values() if a['ageHours'] <= hours]
        recent.sort(key=lambda a: (-served.get(a['id'], 0), a['ageHours']))
        return {'contents': [{'BlockName': 'meistgelesen', 'BlockType': 'ranking',
                              'BlockHeadline': 'Meistgelesen',
                              'BlockContents': [self.teaser(a) for a in recent]}]}

    # --- articles --------------------------------------------------------------------------

    def media(self, article):
        media = article['media']
        if media['type'] == 'image':
            return self.image(media)
        item = {'type': media['type'] + 'teaser', 'id': article['id'], 'headline': media['headline'],
                'ressort': article['parents'][-1]['name'], 'timestamp': self.timestamp(article),
                'tracking': {'pageName': '/%s/%s/%s' % (article['parents'][-1]['pathelement'],
                                                        media['type'], article['slug'])}}
        if media['type'] == 'gallery':
            item['images'] = [self.image(image) for image in media['images']]
        else:
            item['image'] = self.image(media)
            item['credit'] = media['credit']
            item['mp4Url'] = '%svideos/%s.mp4' % (self.base, media['name'])
        return item

    def article(self, article_id, page):
        article = self.articles.get(article_id)
        if article is None or not 1 <= page <= len(article['pages']):
            return None
        if page == 1:
            with self.lock:
                self.served[article_id] = self.served.get(article_id, 0) + 1
        content = list(article['pages'][page - 1])
        if page == 1 and 'media' in article:
            content.insert(0, self.media(article))
        result = {'type': 'article', 'id': article_id, 'timestamp': self.timestamp(article),
                  'url': '%s/%s' % (self.site, self.path(article)),
                  'overhead': article['overhead'], 'headline': article['headline'],
                  'parents': article['parents'], 'content': content,
                  'authors': [{'name': name} for name in article.get('authors', [])],
                  'tracking': {'pageName': article['slug'], 'title': article['headline'],
                               'tid': str(article_id), 'authors': ', '.join(article.get('authors', []))}}
        for key in ('prefix', 'credit'):
            if key in article and page == 1:
                result[key] = article[key]
        pages = len(article['pages'])
        if pages > 1:
            result['paging'] = {'count': pages, 'currentPage': page, 'articles': [
                {'id': article_id, 'page': p, 'url': self.base + self.path(article, p)}
                for p in range(1, pages + 1)]}
        return result


def png(name, width, height):
    """A solid PNG whose colour follows from the image's name."""
    red, green, blue = (64 + b % 160 for b in hashlib.md5(name.encode()).digest()[:3])
    row = b'\x00' + bytes((red, green, blue)) * width

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height)) + chunk(b'IEND', b''))


def handler(service):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            path = self.path.split('?', 1)[0]
            body, kind = None, 'application/json; charset=utf-8'
            ranking = re.match(r'/ranking/(\w+)\.json$', path)
            article = ARTICLE_PATH.match(path)
            image = re.match(r'/images/([a-z0-9-]+)/(\w+)\.png$', path)
            if path == '/home.json':
                body = service.home()
            elif ranking and ranking.group(1) in SPAN_HOURS:
                body = service.ranking(SPAN_HOURS[ranking.group(1)])
            elif article:
                body = service.article(int(article.group(1)), int(article.group(2) or 1))
            elif image and image.group(2) in IMAGE_SIZES:
                body, kind = png(image.group(1), *IMAGE_SIZES[image.group(2)]), 'image/png'
            if body is None:
                self.send_error(404)
                return
            data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
            self.send_response(200)
            self.send_header('Content-Type', kind)
            self.send_header('Content-Length', str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def log_message(self, fmt, *args):
            sys.stderr.write('news-service: %s\n' % (fmt % args))
    return Handler


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    with open(DATA, encoding='utf-8') as f:
        store = json.load(f)
    service = NewsService('http://localhost:%d/' % port, store)
    server = ThreadingHTTPServer(('127.0.0.1', port), handler(service))
    print('news-service: listening on http://localhost:%d/' % port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
