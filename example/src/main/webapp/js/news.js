document.title = document.title + " - news loaded";
