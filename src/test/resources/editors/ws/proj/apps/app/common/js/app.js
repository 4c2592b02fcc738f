var app = {};
