# replaceFirst.pl string regex replacement: as replace.pl, for the first match only
my ($str, $regex, $replacement) = @ARGV;
$replacement =~ s/"/\\"/g;
$str =~ s/$regex/'"' . $replacement . '"'/ee;
print $str;
