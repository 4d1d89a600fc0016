var song = {url: "http://m.kugou.com/static/song.mp3"};
var player = new Audio(song.url);
player.play();
