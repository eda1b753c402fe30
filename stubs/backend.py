# Stand-in for the app's backend: prints each push token that ApiDataSource.setFcmToken POSTs.
import http.server


class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        print('backend got token', self.rfile.read(int(self.headers['Content-Length'])).decode(), flush=True)
        self.send_response(200)
        self.end_headers()


http.server.HTTPServer(('127.0.0.1', 18080), Handler).serve_forever()
